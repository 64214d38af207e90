/*
 * Supplies the loading placeholder for Coil subcomposed images: while loading, the image area is
 * filled with a grey highlight background and a centred progress spinner.
 */
package poi.compose

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import ch.admin.swisstopo.R
import coil.compose.AsyncImagePainter
import coil.compose.SubcomposeAsyncImageScope

object LandmarkPoiComposables {

    /**
     * As a SubcomposeAsyncImageScope extension taking the Loading state, it fits a loading slot
     * directly; the state argument is ignored, so every load shows the same placeholder.
     */
    val loadingPlaceholder: @Composable SubcomposeAsyncImageScope.(AsyncImagePainter.State.Loading) -> Unit = {
        Box(
            modifier = Modifier.fillMaxSize().background(colorResource(id = R.color.grey_highlight)),
            contentAlignment = Alignment.Center,
        ) {
            // The spinner uses the large icon size instead of filling the box, so it stays compact
            // inside the full-size grey background.
            CircularProgressIndicator(
                modifier = Modifier.size(dimensionResource(R.dimen.icon_size_large)),
                color = SwisstopoColors.getColor01(),
                strokeWidth = 2.dp,
            )
        }
    }
}
