/*
 * Shows an HTML page on a screen whose toolbar carries an uppercased title. createIntent packs the
 * title, base URL, asset path and replacement strings into extras. onCreate reads them back under
 * the same keys and passes all but the title to HtmlFragment.newInstanceFromAsset, which it places
 * in the layout's fragment container. The key strings are written out in both places, so a renamed
 * key must change in both.
 */
package ch.admin.swisstopo.html

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.core.view.WindowCompat
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import java.util.Locale

class HtmlActivity : BackAwareActivity() {
    companion object {
        val TAG = HtmlActivity::class.java.canonicalName

        fun createIntent(
            context: Context,
            title: String,
            baseUrl: String?,
            assetDataPath: String?,
            replacementKeyVals: List<String>?
        ): Intent {
            return Intent(context, HtmlActivity::class.java).apply {
                putExtra("EXTRA_TITLE", title)
                putExtra("EXTRA_BASE_URL", baseUrl)
                putExtra("EXTRA_DATA_ASSET_FILE_PATH", assetDataPath)
                // Intent extras take arrays rather than lists, so the list is converted here and
                // read back in onCreate with getStringArrayExtra; a null list stores a null extra.
                putExtra("EXTRA_REPLACEMENT_VALUES", replacementKeyVals?.toTypedArray())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // make status bar and navigation bar icons dark
        val windowInsetsControllerCompat = WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsControllerCompat.isAppearanceLightStatusBars = true
        windowInsetsControllerCompat.isAppearanceLightNavigationBars = true

        setContentView(R.layout.activity_html)

        val baseUrl = intent.getStringExtra("EXTRA_BASE_URL")
        val dataAssetFilePath = intent.getStringExtra("EXTRA_DATA_ASSET_FILE_PATH")
        val replacementKeyVals = intent.getStringArrayExtra("EXTRA_REPLACEMENT_VALUES")

        requireViewById<Toolbar>(R.id.html_toolbar).let { toolbar ->
            toolbar.setNavigationOnClickListener {
                onBackPressed()
            }
            // A missing title leaves the toolbar title null; uppercasing uses the device's default
            // locale, so that locale's case rules apply.
            toolbar.title = intent.getStringExtra("EXTRA_TITLE")?.uppercase(Locale.getDefault())
        }

        // Add fragment:
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.hmtl_fragment_container,
                HtmlFragment.newInstanceFromAsset(
                    baseUrl,
                    dataAssetFilePath,
                    replacementKeyVals
                )
            )
            .commit()
    }
}
