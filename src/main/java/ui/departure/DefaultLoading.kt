/*
 * Shows a centred 50 dp circular spinner with vertical padding as the list's loading state.
 */
package ui.departure

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.progressSemantics
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun DefaultLoadingIndicator() {

    // The full-width box keeps the spinner horizontally centred whatever the parent's alignment.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        // progressSemantics marks the spinner as a progress indicator for accessibility.
        CircularProgressIndicator(
            modifier = Modifier
                .padding(vertical = 20.dp)
                .size(50.dp)
                .progressSemantics(),
        )
    }


}
