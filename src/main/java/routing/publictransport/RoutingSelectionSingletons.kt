/*
 * Holds one shared composable lambda that draws the sort drawable at 24 dp with no content
 * description. Because it is an object val, the same instance is reused wherever it is passed.
 */
package routing.publictransport

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R

object RoutingSelectionSingletons {
    val SortIcon: @Composable () -> Unit = {
        Icon(
            painterResource(R.drawable.ic_sort),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
}
