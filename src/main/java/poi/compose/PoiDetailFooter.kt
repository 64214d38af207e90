package poi.compose

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import ch.admin.swisstopo.R
import app.extensions.isCableway
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import measure.measureHeight
import ch.admin.swisstopo.poi.FooterItem
import poi.PoiTextResolver
import ch.admin.swisstopo.poi.data.PoiMetadata

@Composable
fun GenericLabel(
    title: String?,
    url: String?
) {
    val uriHandler = LocalUriHandler.current

    // A null title gives an empty string. Otherwise the title is tinted only when a url exists,
    // and a space follows it, so title "Foo" with no url renders "Foo " in the default color.
    val text = buildAnnotatedString {
        if (title != null) {
            if (url != null) {
                withStyle(style = SpanStyle(color = SwisstopoColors.color01)) { append(title) }
            } else {
                append(title)
            }
            append(" ")
        }
    }
    Text(
        text = text,
        style = SwisstopoTypography.small,
        modifier = Modifier.clickable {
            // The label is clickable even without a url, but a tap then does nothing.
            if (url != null) {
                uriHandler.openUri(url)
            }
        },
    )
}

@Composable
fun PoiDetailFooter(
    metadata: PoiMetadata?,
    data: PoiBaseLayerData,
    onCopyrightMeasured: (Int) -> Unit
) {
    val currentLanguageKey = stringResource(R.string.language_key)
    val context = LocalContext.current
    // The safe-call chain makes source null when metadata or its source is null, and the generic
    // item is then left out.
    val source = metadata?.source?.getByLanguage(currentLanguageKey)

    val url = PoiTextResolver.buildPoiUrl(context, metadata, data)

    val copyrightLabel = metadata?.copyright?.getByLanguage(currentLanguageKey)
    val copyrightLink = metadata?.link?.getByLanguage(currentLanguageKey)

    val items = buildList {
        if (data.sourceIsMaptiler) {
            add(FooterItem.MAPTILER)
        } else if (source != null) {
            add(FooterItem.GENERIC)
        }
        if (copyrightLabel != null && !data.sourceIsMaptiler) {
            add(FooterItem.COPYRIGHT)
        }
        // Railway attribution is shown when there is at least one closest station or the data is a
        // cableway.
        if (data.closestStations.isNotEmpty() || data.isCableway()) {
            add(FooterItem.PRIRATEC)
        }
        if (data.weatherId != null) {
            add(FooterItem.METEOSWISS)
        }
        if (data.firepitData != null) {
            add(FooterItem.BAFU)
        }
    }

    if (items.isNotEmpty()) {
        Column(
            modifier = Modifier.measureHeight(onCopyrightMeasured),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.color05
            )
            items.forEach { item ->
                when (item) {
                    FooterItem.PRIRATEC -> PriratecLabel()
                    FooterItem.GENERIC -> GenericLabel(source, url)
                    FooterItem.COPYRIGHT -> {
                        if (copyrightLabel != null) {
                            SimpleCopyright(link = copyrightLink ?: "", label = copyrightLabel, showSourcePrefix = true)
                        }
                    }

                    FooterItem.METEOSWISS -> {
                        SimpleCopyright(
                            link = stringResource(R.string.poi_copyright_meteoswiss_link),
                            label = stringResource(R.string.poi_copyright_meteoswiss_label)
                        )
                    }

                    FooterItem.BAFU -> {
                        SimpleCopyright(
                            link = stringResource(R.string.poi_copyright_bafu_link),
                            label = stringResource(R.string.poi_copyright_bafu_label)
                        )
                    }

                    FooterItem.MAPTILER -> {
                        GenericLabel(
                            stringResource(R.string.source_footer_omt_poi),
                            stringResource(R.string.source_footer_omt_poi_link)
                        )
                        SimpleCopyright(
                            link = stringResource(R.string.source_footer_omt_copyright_link),
                            label = stringResource(R.string.source_footer_omt_copyright),
                            showSourcePrefix = true
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SimpleCopyright(
    link: String,
    label: String,
    showSourcePrefix: Boolean = false
) {
    val uriHandler = LocalUriHandler.current
    val dataSourcePrefix = stringResource(R.string.poi_data_source_footer)

    // With the prefix the text reads prefix + " ©" + label; without it, "©" + label. Only the
    // label is tinted.
    val text = buildAnnotatedString {
        if (showSourcePrefix) {
            append(dataSourcePrefix)
            append(" ©")
        } else {
            append("©")
        }
        withStyle(style = SpanStyle(color = SwisstopoColors.color01)) {
            append(label)
        }
    }
    // An empty link turns the tap into a no-op.
    Text(
        text = text,
        style = SwisstopoTypography.small,
        modifier = Modifier.clickable { if (link.isNotEmpty()) uriHandler.openUri(link) },
    )
}

@Composable
fun PriratecLabel() {
    val uriHandler = LocalUriHandler.current

    val link = stringResource(R.string.priratec_copyright_link)
    val source = stringResource(R.string.source_footer_priratec_osm_location_poi)
    // The string is wrapped in a one-element array and destructured again, so term is simply the
    // resource string.
    val (term) = stringResource(R.string.priratec_term).run { arrayOf(this) }
    // The term inside the source text is highlighted
    val (prefix, suffix) = source.split(term)
    // Rebuilding from prefix, tinted term and suffix reproduces the source text when the term
    // occurs exactly once. For "Data by X via Y" with term "X", it yields "Data by ", "X" and "
    // via Y". This relies on the term appearing in the source string.
    val text = buildAnnotatedString {
        append(prefix)
        withStyle(style = SpanStyle(color = SwisstopoColors.color01)) { append(term) }
        append(suffix)
    }
    Text(
        text = text,
        style = SwisstopoTypography.small,
        modifier = Modifier.clickable { uriHandler.openUri(link) },
    )
}
