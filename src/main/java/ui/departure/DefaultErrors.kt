/*
 * Composables that turn error and empty states of the departure list into plain text. The
 * no-departures and timetable-unavailable cases both show the response's operating days. Loading
 * and server errors show a message taken from the list item.
 */
package ui.departure

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import app.departures2.DepartureListItem
import ch.ubique.priratec.sdk.departures.DeparturesResponse

@Composable
fun DefaultCurrentlyNoDepartures(
    response: DeparturesResponse,
    modifier: Modifier = Modifier
) {
    // Delegates, so an empty departure list looks the same as an unavailable timetable.
    DefaultTimetableNotAvailable(response, modifier)
}

@Composable
fun DefaultTimetableNotAvailable(
    response: DeparturesResponse,
    modifier: Modifier = Modifier
) {

    val operatingDays = response.operatingDays
    // With no operating days nothing is emitted, leaving an empty slot.
    if (operatingDays != null) {
        Text(
            text = operatingDays,
            modifier = modifier
        )
    }
}

@Composable
fun DefaultLoadingError(
    item: DepartureListItem.LoadingError,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // Falls back from the localized message to the plain message, then to the exception's simple
    // class name, so the text is never null.
    Text(
        text = item.exception.localizedMessage
            ?: item.exception.message
            ?: item.exception.javaClass.simpleName,
        modifier = modifier,
        style = textStyle
    )
}

@Composable
fun DefaultPriratecError(
    item: DepartureListItem.PriratecError,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium
) {
    // Shows the code's description and its name joined by a colon.
    Text(
        text = "${item.code.description()}: ${item.code.name}",
        modifier = modifier,
        style = textStyle
    )
}
