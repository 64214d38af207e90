/*
 * Renders the pages of the introduction pager, one page index at a time. Each page is a centered,
 * scrollable column holding the illustration for that index, then a fixed gap.
 */
package app.helpcontact

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.unit.dp

internal object GarroVanIntroductionComposables {

    /**
     * Shared item content that adds a 20 dp vertical gap, reused as the last item of every page.
     */
    val spacerItem: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(20.dp))
    }

    /**
     * For an index outside 0 to 3, the when matches no branch, so the page shows only the spacer.
     * The interop connection lets the column's scrolling work with a nested-scroll parent built
     * from Android Views.
     */
    @OptIn(ExperimentalFoundationApi::class)
    val pagerContent: @Composable PagerScope.(instructionPage: Int) -> Unit =
        { instructionPage ->
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(rememberNestedScrollInteropConnection()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                item {
                    // Illustration shown for the current introduction page
                    when (instructionPage) {
                        0 -> PreviewDrawItYourself()
                        1 -> PreviewChangeTourType()
                        2 -> PreviewChangeTourColor()
                        3 -> PreviewAddTourTags()
                    }
                }
                item(content = spacerItem)
            }
        }
}
