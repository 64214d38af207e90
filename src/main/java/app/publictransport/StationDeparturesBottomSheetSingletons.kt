/*
 * Holds fixed footer composables for the departures sheet, one plain and one wrapped in
 * SwisstopoTheme.
 */
package app.publictransport

import androidx.compose.runtime.Composable
import app.theme.SwisstopoTheme

internal object StationDeparturesBottomSheetSingletons {
    val departuresFooter: @Composable () -> Unit = { PriratecFooter() }
    val themedDeparturesFooter: @Composable () -> Unit = { SwisstopoTheme(departuresFooter) }
}
