/*
 * Shows a landmark's detail body: a divider, a horizontally scrolling row of photos and a
 * description in the current language. Each photo's url is its stored path appended to a fixed
 * base address, and the photo is loaded asynchronously with a shared loading placeholder. The
 * row's items are built by an extension on LazyListScope, so the same items can also be added to
 * another lazy list. A tap on a photo reports its position in the list through onImageClicked.
 */
package poi.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.AppColors
import app.theme.AppTypography
import ch.admin.swisstopo.R
import ch.admin.swisstopo.poi.data.LandmarkImage
import ch.admin.swisstopo.poi.data.LandmarkPoiDetails
import coil.compose.SubcomposeAsyncImage

@Composable
fun ImageCarousel(
    images: List<LandmarkImage>, onImageClicked: (Int) -> Unit
) {
    // Side padding uses the same dimension as the rest of the detail content, so the first photo
    // lines up with the divider and text; photos are 10dp apart.
    LazyRow(
        modifier = Modifier
            .fillMaxWidth(), contentPadding = PaddingValues(
            horizontal = dimensionResource(
                R.dimen.spacing_large_smaller
            )
        ), horizontalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        imageCarouselContent(
            images = images, onImageClicked = onImageClicked
        )
    }
}

fun LazyListScope.imageCarouselContent(
    images: List<LandmarkImage>, onImageClicked: (Int) -> Unit
) {
    // Keys must be unique within a lazy list, so the key takes in the index as well as the url. A null
    // content type puts every item in one type.
    items(count = images.size, key = { i -> imageKey(i, images[i]) }, contentType = { i ->
        images[i]
        null
    }, itemContent = { i ->
        val image: LandmarkImage = images[i]
        val imageUrl = "https://static.app.example/v20${image.url}"
        SubcomposeAsyncImage(
            model = imageUrl,
            contentDescription = null,
            modifier = Modifier
                .width(280.dp)
                .height(168.dp)
                .clip(RoundedCornerShape(20.dp))
                .clickable {
                    // Reports the position in the images list as given, not the key, so the caller
                    // can index the same list.
                    onImageClicked(i)
                },
            loading = LandmarkPoiComposables.loadingPlaceholder,
            contentScale = ContentScale.Crop
        )
    })
}

/**
 * The key joins index and url, so it stays unique even when the same url appears more than once.
 */
fun imageKey(index: Int, item: LandmarkImage): String {
    // For example, index 0 and index 1 that share the url "/a.jpg" give the keys "0:/a.jpg" and
    // "1:/a.jpg".
    return "$index:${item.url}"
}

@Composable
fun LandmarkPoiDetailContent(details: LandmarkPoiDetails, onImageClicked: (Int) -> Unit) {
    // One padding value is shared by the divider and the description, so both line up with the
    // carousel's content padding.
    val padding = dimensionResource(
        R.dimen.spacing_large_smaller
    )
    Column(
        modifier = Modifier.fillMaxWidth()
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(horizontal = padding, vertical = 10.dp),
            color = AppColors.color05
        )
        ImageCarousel(details.images, onImageClicked)
        Spacer(modifier = Modifier.height(10.dp))
        // The description is looked up with the string from R.string.language_key, so the
        // resource's locale picks the text. If the description is null or has no entry for that
        // key, nothing is drawn below the carousel.
        details.description?.get(stringResource(R.string.language_key))?.let { description ->
            Text(
                text = description,
                modifier = Modifier.padding(horizontal = padding),
                style = AppTypography.title2
            )
        }
    }
}
