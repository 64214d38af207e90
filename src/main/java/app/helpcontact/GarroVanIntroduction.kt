/*
 * Shows a four-page swipeable help sequence on tour tags, tour colour, tour types and drawing a
 * tour, with a row of page dots laid over the bottom edge. Each page composable emits an image, a
 * title, subtitles and paragraphs straight into whatever column calls it. GarroVanIntroduction
 * keeps the pager and the shared pageIndex state in step both ways: a write to pageIndex scrolls
 * the pager, and every page change is written back into pageIndex through PageIndexCollector. The
 * pager's page count and the branches of its when must agree.
 */
package app.helpcontact

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.components.Text
import app.theme.AppColors
import app.theme.AppTypography
import ch.admin.swisstopo.R

/**
 * These page composables emit several children with no layout of their own, so they rely on a
 * caller's Column (the pager's) to stack and centre them; the image passes a null content
 * description and is treated as decorative.
 */
@Composable
fun AddTourTags() {
    Image(
        painter = painterResource(id = R.drawable.img_tags),
        contentDescription = null,
    )
    Spacer(modifier = Modifier.height(20.dp))
    HelpTitle(text = stringResource(id = R.string.tour_onboarding_title_tags))
    HelpSubtitle(stringResource(id = R.string.ar_onboarding_how_it_works_title))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_tags))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_tags_filter))
}

@Composable
fun ChangeTourColor() {
    Image(
        painter = painterResource(id = R.drawable.img_tourenfarbe),
        contentDescription = null,
    )
    Spacer(modifier = Modifier.height(20.dp))
    HelpTitle(text = stringResource(id = R.string.tour_onboarding_title_color))
    HelpSubtitle(stringResource(id = R.string.ar_onboarding_how_it_works_title))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_color))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_color_order))
    HelpSubtitle(stringResource(id = R.string.ar_onboarding_tipp_title))
    // The tip pairs its text with the display settings icon drawn in colour.
    HelpWithColoredImage(
        text = stringResource(id = R.string.tour_onboarding_color_tipp_description),
        image = R.drawable.ic_settings_display
    )
}

@Composable
fun ChangeTourType() {
    Image(
        painter = painterResource(id = R.drawable.img_tourentyp),
        contentDescription = null,
    )
    Spacer(modifier = Modifier.height(20.dp))
    HelpTitle(text = stringResource(id = R.string.tour_onboarding_title_type))
    HelpSubtitle(stringResource(id = R.string.ar_onboarding_how_it_works_title))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_type))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_type_speed))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_type_list))
    // One row per tour type, each label paired with its icon, listed in the order they appear on
    // screen.
    TourTypeRow(
        title = R.string.topic_wandern,
        iconResId = R.drawable.ic_wandern_frame_1,
    )
    TourTypeRow(title = R.string.topic_velo, iconResId = R.drawable.ic_velo)
    TourTypeRow(title = R.string.tour_type_label_mountainbike, iconResId = R.drawable.ic_bike)
    TourTypeRow(title = R.string.tour_type_label_skitour, iconResId = R.drawable.ic_skitour)
    TourTypeRow(title = R.string.tour_type_label_snowshoe, iconResId = R.drawable.ic_snowshoe)
}

/**
 * Takes raw resource ids, title a string resource and iconResId a drawable; the 10 dp spacer after
 * each row is what separates consecutive rows.
 */
@Composable
fun TourTypeRow(title: Int, iconResId: Int) {
    Text(
        text = stringResource(id = title),
        style = AppTypography.withBlue(AppTypography.body()),
        color = AppColors.getColor01(),
        modifier = Modifier.fillMaxWidth(),
        iconResId = iconResId,
        horizontalArrangement = Arrangement.Start,
    )
    Spacer(modifier = Modifier.height(10.dp))
}

@Composable
fun DrawItYourself() {
    Image(
        painter = painterResource(id = R.drawable.img_zeichnen),
        contentDescription = null,
    )
    Spacer(modifier = Modifier.height(20.dp))
    HelpTitle(text = stringResource(id = R.string.tour_onboarding_title_draw))
    HelpSubtitle(stringResource(id = R.string.ar_onboarding_how_it_works_title))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_draw))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_draw_follow))
    HelpParagraph(text = stringResource(id = R.string.tour_onboarding_how_it_works_draw_calc))
}

@Composable
fun GarroVanIntroduction(
    pageIndex: MutableState<Int>,
) {
    // The page count is passed as a lambda so the pager reads it on demand; getPageCount returns
    // 4, giving pages 0 to 3.
    val pagerState = rememberPagerState(initialPage = 0, pageCount = { getPageCount() })
    // Restarts whenever pageIndex changes. The inequality check skips animating when the change
    // came from the pager itself: a swipe to page 2 writes 2 through the collector, this effect
    // restarts with 2, finds currentPage already 2 and does nothing.
    LaunchedEffect(pageIndex.value) {
        if (pageIndex.value != pagerState.currentPage) {
            pagerState.animateScrollToPage(pageIndex.value)
        }
    }
    // Keyed on pagerState, so a single collection starts and lasts as long as that state;
    // snapshotFlow emits currentPage each time it changes, and the collector copies each value
    // into pageIndex.
    LaunchedEffect(pagerState) {
        snapshotFlow { pagerState.currentPage }
            .collect(PageIndexCollector(pageIndex))
    }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 30.dp, vertical = 20.dp),
    ) {
        HorizontalPager(
            state = pagerState,
        ) { index ->
            // One scrolling column per page, handing its scroll on to the surrounding views.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(rememberNestedScrollInteropConnection())
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Any index outside 0 to 3 renders nothing but the trailing spacer.
                when (index) {
                    0 -> AddTourTags()
                    1 -> ChangeTourColor()
                    2 -> ChangeTourType()
                    3 -> DrawItYourself()
                }
                // Room at the end, as the twin's spacerItem, so the last line clears the page dots.
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
        // The dot indicator sits at the bottom centre of the Box, on top of the pager, inside a
        // light grey rounded pill that wrapContentWidth keeps only as wide as its dots.
        Row(
            Modifier
                .background(
                    Color.LightGray,
                    RoundedCornerShape(10.dp),
                )
                .padding(5.dp)
                .wrapContentWidth()
                .align(Alignment.BottomCenter),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            // One 7 dp dot per page; the dot of currentPage uses colour 01 and the rest colour 04,
            // so the highlight moves as soon as currentPage changes during a swipe.
            repeat(pagerState.pageCount) { iteration ->
                val color =
                    if (pagerState.currentPage == iteration) AppColors.getColor01() else AppColors.getColor04()
                Box(
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(color)
                        .size(7.dp)
                )
            }
        }
    }
}

/**
 * Must equal the number of pages handled in GarroVanIntroduction's when.
 */
private fun getPageCount() = 4
