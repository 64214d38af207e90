/*
 * Builds a scrolling introduction screen: a main title followed by five sections, each with an
 * illustration, a section title and a body text taken from string resources. Everything sits
 * inside one LazyColumn item, so the column composes and scrolls as a single block. The three text
 * styles come from the shared theme.
 */
package app.helpcontact

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import theme.BodyTextStyle
import theme.SectionTitleTextStyle
import theme.TitleTextStyle

@Composable
fun AppIntroduction() {
    // The 30 dp side padding and 20 dp vertical padding apply to the list itself, so they inset
    // the scrolling content. The nested scroll interop connection lets the list pass scroll deltas
    // to a View-based nested scrolling parent when the screen is hosted inside one.
    LazyColumn(
        modifier = Modifier
            .padding(horizontal = 30.dp, vertical = 20.dp)
            .nestedScroll(rememberNestedScrollInteropConnection())
    ) {
        item {
            // Gap sizes in dp: 80 separates the title and each section from what comes before it,
            // and 20 separates an image from its title. Across the five sections the spacers add
            // up to 5 × 80 + 5 × 20 = 500 dp.
            val sectionSpacing = 80
            val imageSpacing = 20

            Text(text = stringResource(R.string.onboarding_welcome_main_title), style = TitleTextStyle)
            Spacer(modifier = Modifier.height(sectionSpacing.dp))
            // Images have no content description, so accessibility services skip them and read out
            // only the texts.
            Image(painter = painterResource(R.drawable.ic_onboarding_map_selection), contentDescription = null)
            Spacer(modifier = Modifier.height(imageSpacing.dp))
            Text(text = stringResource(R.string.onboarding_welcome_map_material_title), style = SectionTitleTextStyle)
            Text(text = stringResource(R.string.onboarding_welcome_map_material_description), style = BodyTextStyle)

            Spacer(modifier = Modifier.height(sectionSpacing.dp))
            Image(painter = painterResource(R.drawable.ic_orientierung), contentDescription = null)
            Spacer(modifier = Modifier.height(imageSpacing.dp))
            Text(text = stringResource(R.string.onboarding_welcome_orientierung_title), style = SectionTitleTextStyle)
            Text(text = stringResource(R.string.onboarding_welcome_orientierung_description), style = BodyTextStyle)

            Spacer(modifier = Modifier.height(sectionSpacing.dp))
            Image(painter = painterResource(R.drawable.ic_onboarding_welcome_draw_tours), contentDescription = null)
            Spacer(modifier = Modifier.height(imageSpacing.dp))
            Text(text = stringResource(R.string.onboarding_welcome_draw_tour_title), style = SectionTitleTextStyle)
            Text(text = stringResource(R.string.onboarding_welcome_draw_tour_description), style = BodyTextStyle)

            Spacer(modifier = Modifier.height(sectionSpacing.dp))
            Image(painter = painterResource(R.drawable.ic_onboarding_ar_preview), contentDescription = null)
            Spacer(modifier = Modifier.height(imageSpacing.dp))
            Text(text = stringResource(R.string.onboarding_welcome_ar_title), style = SectionTitleTextStyle)
            Text(text = stringResource(R.string.onboarding_welcome_ar_description), style = BodyTextStyle)

            Spacer(modifier = Modifier.height(sectionSpacing.dp))
            // The last section takes its strings from the nutzungshilfen group rather than
            // onboarding_welcome, but it keeps the same spacing pattern.
            Image(painter = painterResource(R.drawable.ic_begleiter), contentDescription = null)
            Spacer(modifier = Modifier.height(imageSpacing.dp))
            Text(text = stringResource(R.string.nutzungshilfen_onboarding_begleiter_title), style = SectionTitleTextStyle)
            Text(text = stringResource(R.string.nutzungshilfen_onboarding_begleiter_description), style = BodyTextStyle)
        }
    }
}
