package app.ui.modifier

import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/** Marks a progress indicator as the loading indicator of its screen (for accessibility and tests). */
fun Modifier.loadingIndicator(): Modifier = this
    .semantics { contentDescription = "Loading" }
    .testTag("loading_indicator")
