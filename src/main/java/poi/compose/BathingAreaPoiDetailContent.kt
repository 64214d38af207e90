/*
 * Renders the detail body of a bathing-area point of interest in Compose. The order is water
 * temperatures, description, season, opening hours, facilities, prices and finally the contact
 * block. Each optional section draws a divider, a bold small title, a spacer and its value. A
 * section is skipped entirely when its data is null, empty, or has no entry for the current
 * language. Localized text is looked up by the key from the language_key string resource, so the
 * resource language decides which translation appears.
 */
package poi.compose

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.theme.SwisstopoColors
import app.theme.SwisstopoTypography
import ch.admin.swisstopo.R
import ch.admin.swisstopo.poi.data.BathingAreaPoiDetails
import ch.admin.swisstopo.poi.data.BathingAreaPrice
import ch.admin.swisstopo.poi.data.BathingAreaTemperature
import java.text.SimpleDateFormat
import java.util.Locale

@Composable
fun BathingAreaPoiDetailContent(details: BathingAreaPoiDetails, onLinkClicked: (link: String) -> Unit) {
    // Because the key comes from resources, it follows the app's active locale. A value with no
    // entry for that key hides its section instead of falling back to another language.
    val translatedLanguage = stringResource(R.string.language_key)


    Spacer(modifier = Modifier.height(10.dp))
    // The check keeps the divider and title from appearing when there are no readings.
    if(details.temperatures.isNotEmpty()) {
        PoiBathingAreaTemperaturesSection(details.temperatures, details.temperatureTimestamp)
    }

    Column {
        // If the description has no entry for the current language, the divider and title are not
        // drawn either.
        details.description?.get(translatedLanguage)?.let {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.getDividerColor()
            )
            Text(text = stringResource(R.string.bathing_area_desricption_title), style = SwisstopoTypography.withBold(
                SwisstopoTypography.getSmall()))
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = it, style = SwisstopoTypography.getTitle2())
        }
    }
    Column {
        // Season is shown as it is stored, with no language lookup.
        details.season?.let {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.getDividerColor()
            )
            Text(text = stringResource(R.string.bathing_area_saison_title), style = SwisstopoTypography.withBold(
                SwisstopoTypography.getSmall()))
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = it, style = SwisstopoTypography.getTitle2())
        }
    }
    Column {
        details.openingHours?.get(translatedLanguage)?.let {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.getDividerColor()
            )
            Text(text = stringResource(R.string.opening_hours), style = SwisstopoTypography.withBold(
                SwisstopoTypography.getSmall()))
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = it, style = SwisstopoTypography.getTitle2())
        }
    }
    Column {
        // These values appear under the baths title resource.
        details.anlagen?.get(translatedLanguage)?.let {
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = SwisstopoColors.getDividerColor()
            )
            Text(text = stringResource(R.string.bathing_area_baths_title), style = SwisstopoTypography.withBold(
                SwisstopoTypography.getSmall()))
            Spacer(modifier = Modifier.height(10.dp))
            Text(text = it, style = SwisstopoTypography.getTitle2())
        }
    }

    Column {
        // The check hides the prices title and divider when the array is empty.
        if(details.prices.isNotEmpty()) {
            PoiBathingAreaPricesSection(details.prices)
        }
    }

    // This is drawn after all optional sections and is not wrapped in any check here.
    contactSection(
        phone = details.tel,
        website = details.url,
        address = details.address,
        onLinkClicked = onLinkClicked
    )
}

/**
 * Lists each price as a row, with its localized type at the start and the amount pushed to the
 * row's end by a weighted spacer. If a price has no type for the current language, its row still
 * shows the amount at the right.
 */
@Composable
fun PoiBathingAreaPricesSection(prices: Array<BathingAreaPrice>) {

    HorizontalDivider(
        modifier = Modifier.padding(vertical = 10.dp),
        color = SwisstopoColors.getDividerColor()
    )
    val translatedLanguage = stringResource(R.string.language_key)
    Text(
        text = stringResource(R.string.prices),
        style = SwisstopoTypography.withBold(SwisstopoTypography.getSmall())
    )
    Spacer(Modifier.height(10.dp))
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        prices.forEach {
            Row(
                modifier = Modifier,
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // This inner it shadows the price only inside the let block. The it.price below
                // refers to the outer price again.
                it.priceType[translatedLanguage]?.let {
                    Text(
                        text = it,
                        style = SwisstopoTypography.getTitle2()
                    )
                }
                // Pushes the price to the end of the row
                Spacer(Modifier.weight(1f).fillMaxHeight())
                Text(
                    text = it.price,
                    style = SwisstopoTypography.getTitle2()
                )
            }

        }

    }
}
/**
 * Shows one reading as the integer followed by °C, with its type label underneath. For example, 21
 * and "Lake" give "21 °C" above "Lake".
 */
@Composable
fun PoiBathingAreaTemperatureSection(temperature: Int, type: String) {
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        Text(
            text = "${temperature} °C",
            style = SwisstopoTypography.getTitle2()
        )
        Text(
            text = type,
            style = SwisstopoTypography.getTitle2()
        )

    }
}

/**
 * Lays the readings side by side, with vertical dividers between them. It adds a measurement-time
 * line below only when a timestamp is present.
 */
@Composable
fun PoiBathingAreaTemperaturesSection(temperatures: Array<BathingAreaTemperature>, timeStamp: Long?) {
    // The timestamp is a Long, which SimpleDateFormat reads as epoch milliseconds and formats in
    // the device's default locale and time zone.
    val sdf = SimpleDateFormat("dd.MM.yyyy, HH:mm", Locale.getDefault())
    val translatedLanguage = stringResource(R.string.language_key)
    Column(
        modifier = Modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        HorizontalDivider(
            modifier = Modifier.padding(vertical = 10.dp),
            color = SwisstopoColors.getDividerColor()
        )
        Text(
            text = stringResource(R.string.bathing_area_water_temperature_title),
            style = SwisstopoTypography.withBold(SwisstopoTypography.getSmall())
        )

        Row(
            modifier = Modifier
                .padding(top = 10.dp, bottom = 10.dp)
                .height(IntrinsicSize.Min)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            temperatures.forEachIndexed { index, it ->
                val type: String = it.type[translatedLanguage] ?: ""
                PoiBathingAreaTemperatureSection(it.temperature, type)
                // Separators go only between readings. Three readings get two dividers, and a
                // single reading gets none.
                if(index < temperatures.size - 1) {
                    Spacer(Modifier.width(10.dp))
                    VerticalDivider(
                        modifier = Modifier.fillMaxHeight().width(1.dp),
                        color = SwisstopoColors.getDividerColor()
                    )
                    Spacer(Modifier.width(10.dp))
                }
            }

        }
        if(timeStamp != null) {
            val date = stringResource(R.string.bathing_area_temperature_date)
            Text(
                text = date.replace("{DATE}", sdf.format(timeStamp)),
                style = SwisstopoTypography.getSmall()
            )
        }
    }
}
