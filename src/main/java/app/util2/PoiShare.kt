package app.util2

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import ch.admin.swisstopo.R
import androidx.core.content.ContextCompat
import java.net.URLEncoder
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols

object PoiShare {
    // Every double must be:
    //   - at most 5 decimal places,
    //   - decimal separator must be a point (".") instead of, say, comma (","),
    //   - no thousands separators.
    // Once decimal places set, an instance of DecimalFormat will always format to the same quantity of precision.
    @SuppressLint("ConstantLocale")
    private val decimalFormat = DecimalFormat("0.#####", DecimalFormatSymbols().apply {
        decimalSeparator = '.'
    })

    /**
     * DecimalFormat is not thread-safe, so calls sharing decimalFormat are serialized.
     */
    @Synchronized
    fun buildShareIntent(context: Context, lat: Double, lon: Double, id: String?): Intent {
        val poiIntent = Intent(Intent.ACTION_SEND)
        poiIntent.type = "text/plain"
        // Trailing zeros are dropped: 46.9480123 gives "46.94801" and 7.0 gives "7".
        val latFormatted: String = decimalFormat.format(lat)
        val lonFormatted: String = decimalFormat.format(lon)
        // A null id omits the parameter. Form encoding turns spaces into "+".
        val poiIdQuery = id?.let { "&id=${URLEncoder.encode(it, "UTF-8")}" } ?: ""
        val applinkUrl = "https://${ContextCompat.getString(context, R.string.applink_host)}/poi?lat=$latFormatted&lon=$lonFormatted$poiIdQuery"
        poiIntent.putExtra(Intent.EXTRA_TEXT, applinkUrl)
        return poiIntent
    }
}
