/*
 * Shows a centered, scrolling help page for map layers: an illustration, a title, a subtitle and
 * four paragraphs. The texts come from string resources and are rendered through the shared
 * HelpTitle, HelpSubtitle and HelpParagraph composables.
 */
package app.helpcontact

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R

@Composable
fun MapMaterialIntroduction() {
    // The column fills the width so that horizontal centering applies across the whole screen. It
    // uses the same padding and nested-scroll interop as the app introduction.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp, vertical = 20.dp)
            .nestedScroll(rememberNestedScrollInteropConnection()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        item {
            Image(painter = painterResource(R.drawable.img_layers), contentDescription = null)
            Spacer(modifier = Modifier.height(20.dp))
            HelpTitle(stringResource(R.string.card_onboarding_title))
            // The subtitle reuses a text from the ar_onboarding group. The paragraphs appear in
            // the order they are given here.
            HelpSubtitle(stringResource(R.string.ar_onboarding_how_it_works_title))
            HelpParagraph(stringResource(R.string.card_onboarding_how_it_works))
            HelpParagraph(stringResource(R.string.card_onboarding_how_it_works_available))
            HelpParagraph(stringResource(R.string.card_onboarding_how_it_works_topics))
            HelpParagraph(stringResource(R.string.card_onboarding_how_it_works_relevant))
        }
    }
}
