/*
 * Opens HtmlActivity and hands its WebViewClient a hand-made request for a redeem link. The client
 * must intercept it and show an input dialog. A code that is not in the list must show the
 * dialog's error layout and leave hasUnlockedFeatures false.
 */
package ch.admin.swisstopo.html

import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import app.storage.AppPreferences
import ch.admin.swisstopo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** S7: the HTML screen's "redeem" link asks for a code; a code that is not in the list is refused. */
@RunWith(RobolectricTestRunner::class)
class RedeemTest {

    @Test
    fun wrongRedeemCodeIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        val intent = HtmlActivity.createIntent(app, "Info", "https://www.mapagency.example/info", null, null)
        val activity = Robolectric.buildActivity(HtmlActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val webView = activity.requireViewById<WebView>(R.id.html_webview)
        // A main-frame GET with a user gesture, so it looks like a link tap.
        val link = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://shop.example/redeem")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        // true means the app handled the link itself instead of letting the WebView load it.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))

        val dialog = ShadowDialog.getLatestDialog()
        dialog.requireViewById<EditText>(R.id.dialog_input).setText("NOT-A-CODE")
        dialog.requireViewById<Button>(R.id.redeem_input_ok).performClick()
        // Checks up to 50 times, sleeping 100 ms in between, so about 5 s, and stops as soon as
        // the error appears. Each check first idles the main looper.
        for (i in 0 until 50) {
            shadowOf(Looper.getMainLooper()).idle()
            if (dialog.requireViewById<View>(R.id.errorLayout).visibility == View.VISIBLE) break
            Thread.sleep(100)
        }
        assertEquals(View.VISIBLE, dialog.requireViewById<View>(R.id.errorLayout).visibility)
        // The refused code must leave features locked.
        assertFalse(AppPreferences.get(app).hasUnlockedFeatures)
    }
}
