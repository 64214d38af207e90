/*
 * Shows HTML in a WebView from one of three sources chosen by fragment arguments: an asset file
 * with placeholder replacement, a URL, or a raw HTML string. The companion factories put the
 * inputs into the arguments bundle, onCreate copies them into fields, and onViewCreated sets up
 * the WebView before loadPage picks a source. Link taps go through a custom WebViewClient. It lets
 * two fixed URL prefixes load in place, downloads and opens PDF links, shows an unlock-code dialog
 * for links containing "redeem", and hands other links to external apps. Background work runs in
 * the view lifecycle scope, so it stops when the view is destroyed.
 */
package ch.admin.swisstopo.html

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.storage.AppPreferences
import app.ui2.BaseFragment
import app.util2.PdfUtil
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * This HtmlFragment can load
 * 1. A base url with relative links
 * 2. An html string
 * 3. A file in the assets folder
 *
 * The html file/string can contain placeholder tags which will be replaced with a real text.
 *
 * For example:
 * The string to parse: <div>Hello $0$ $1$ $2$</div>
 * The array: [$0$, this, $1$, is, $2$, it]
 *
 * It will replace each tag with the corresponding value in the array and produces the text:
 * "Hello this is it"
 */
class HtmlFragment : BaseFragment(R.layout.fragment_html) {

    /**
     * Lazy because requireContext only works once the fragment is attached; it is first used when
     * the redeem dialog opens.
     */
    private val viewModel : AppPreferences by lazy { AppPreferences.get(requireContext()) }

    /**
     * Each of these four fields stays null when its argument was not supplied, and loadPage uses
     * them to choose what to load.
     */
    private var htmlString: String? = null
    private var baseUrl: String? = null
    private var dataAssetFilePath: String? = null
    /**
     * Flat array that alternates placeholder and replacement, read two at a time by
     * loadAssetHtmlFile.
     */
    private var replacementValues: Array<String>? = null

    /**
     * Assigned in setupWebView, which onViewCreated calls before loadPage, so loadPage and the
     * client callbacks can use both views.
     */
    private lateinit var webView: WebView
    private lateinit var loadingView: View;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.apply {
            baseUrl = getString(ARG_BASE_URL)
            dataAssetFilePath = getString(ARG_DATA_ASSET_FILE_PATH)
            replacementValues = getStringArray(ARG_REPLACEMENT_VALUES)
            htmlString = getString(ARG_HTML_STRING)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before loadPage, which touches webView and loadingView, and these are
        // uninitialized until setupWebView assigns them.
        setupWebView()
        loadPage()
    }

    private fun downloadAndShowPdf(context: Context, url: String) {
        // Launched in the view lifecycle scope, so the download is cancelled if the view is
        // destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            val dialogLayout =
                LayoutInflater.from(context).inflate(R.layout.dialog_loading, view as ViewGroup?, false)
            dialogLayout.requireViewById<TextView>(R.id.loading_dialog_title).visibility = View.GONE

            // Not cancelable, so the user cannot dismiss it while the download runs; the finally
            // block below closes it.
            val loadingDialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(dialogLayout)
                .show()

            // split always returns at least one element, so the last index is valid even for a URL
            // with no slash.
            val split = url.split("/").toTypedArray();
            val file = try {
                async(Dispatchers.IO)
                {
                    try {
                        // Use the last two path segments as the file name, if there are two
                        val fileName = if (split.size > 1) split[split.size - 2] + "_" + split[split.size - 1]
                        else split[split.size - 1]
                        // Any failure here is logged and turned into null, so the code below shows
                        // the retry message instead of opening a file.
                        PdfUtil.downloadAndWritePdf(context, url, fileName)
                    } catch (e: Exception) {
                        Log.e(TAG, e.message, e)
                        null
                    }
                }.await()
            } finally {
                // Placed in finally so the dialog also closes when the download fails or the
                // coroutine is cancelled.
                loadingDialog?.dismiss()
            }

            // A null file means the download failed.
            if (file != null) {
                PdfUtil.openPdf(requireContext(), file)
            } else {
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.error_loading_data_generic_retry)
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .show()
            }
        }
    }

    /**
     * Returns the asset text with its placeholders replaced, or null when the asset cannot be
     * opened or read.
     */
    private suspend fun loadAssetHtmlFile(filePath: String): String? {
        return withContext(Dispatchers.IO) {
            try {
                val inputStream = requireContext().assets.open(filePath)
                // Pairs are applied in array order by fold, and each call replaces every
                // occurrence of its key. For example, [$0$, this, $1$, is] turns "Hello $0$ $1$"
                // into "Hello this is". Because the replacements chain, a value that contains a
                // later key is itself replaced. Without replacement values the text is returned
                // unchanged.
                inputStream.bufferedReader()
                    .use { it.readText() } // defaults to UTF-8
                    .let { fileContents ->
                        replacementValues?.toList()
                            ?.chunked(2)
                            ?.fold(fileContents) { acc, pair ->
                                acc.replace(
                                    pair[0],
                                    pair[1]
                                )
                            } ?: fileContents
                    }
            } catch (e: IOException) {
                null
            }
        }
    }

    /**
     * Reads the asset of accepted unlock codes on the IO dispatcher, one code per line; the file
     * is read again on every confirm press.
     */
    private suspend fun loadWelleniaCodes(): List<String> = withContext(Dispatchers.IO) {
        val inputStream = requireContext().assets.open("codes/wellenia.txt")
        inputStream.bufferedReader().use { reader ->
            reader.readLines()
        }
    }

    /**
     * Checks sources in a fixed order: asset file, then base URL, then HTML string. Only the first
     * non-empty one is loaded, and nothing loads if all three are empty.
     */
    private fun loadPage() {
        val assetFilePath = dataAssetFilePath
        when {
            // The loading view shown here is hidden again by onPageFinished.
            !assetFilePath.isNullOrEmpty() -> {
                loadingView.visibility = View.VISIBLE
                viewLifecycleOwner.lifecycleScope.launch {
                    loadAssetHtmlFile(assetFilePath).let {

                        withContext(Dispatchers.Main) {
                            if (it != null) {
                                // The asset HTML is loaded with baseUrl as its base, so relative
                                // links in it resolve against that URL. A null result leaves the
                                // page empty.
                                webView.loadDataWithBaseURL(baseUrl, it, "text/html", "UTF-8", null)
                            }
                        }
                    }
                }
            }
            // Reached only when no asset path was given.
            !baseUrl.isNullOrEmpty() -> {
                loadingView.visibility = View.VISIBLE
                baseUrl?.let { webView.loadUrl(it) }
            }
            !htmlString.isNullOrEmpty() -> {
                // Raw HTML gets no base URL and no loading indicator.
                htmlString?.let { webView.loadDataWithBaseURL(null, it, "text/html", "UTF-8", null) }
            }
        }
    }

    private fun setupWebView() {
        webView = findView<WebView>(R.id.html_webview)
        loadingView = findView(R.id.html_loading_view)

        webView.webViewClient = object : WebViewClient() {
            // Hides the loading indicator once any page finishes loading.
            override fun onPageFinished(view: WebView, url: String) {
                loadingView.visibility = View.GONE;
                super.onPageFinished(view, url)
            }

            // Returning true means the fragment handled the link and the WebView stays on its
            // page; returning false lets the WebView load it.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                // Return false here to indicate that the host application should not override the page
                val urlString = request.url.toString()
                // A link equal to the base URL is consumed, so that page is not loaded again.
                if (baseUrl == urlString) return true
                // Links starting with either prefix, ignoring case, open inside the WebView.
                if (listOf("https://www.mapagency.example", "https://app-prod-ws.mapagency-app.example/v1/redirect").any { prefix: String ->
                        urlString.startsWith(
                            prefix,
                            ignoreCase = true
                        )
                    }) {
                    return false
                }
                return when {
                    // The check runs on the full URL string, so a query string after .pdf prevents
                    // a match.
                    urlString.endsWith(".pdf", ignoreCase = true) -> {
                         downloadAndShowPdf(view.context, urlString)
                        true
                    }
                    // Any URL containing "redeem" anywhere opens the unlock dialog instead of
                    // navigating.
                    urlString.contains("redeem") -> {
                        val dialogLayout = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_redeem, null)
                        val layoutInput = dialogLayout.requireViewById<View>(R.id.dialogInput)
                        val layoutFinished = dialogLayout.requireViewById<View>(R.id.finishedLayout)

                        val inputField = dialogLayout.requireViewById<EditText>(R.id.dialog_input)
                        inputField.setHint(R.string.settings_unlock_feature_dialog_hint)

                        val inputOk = dialogLayout.requireViewById<Button>(R.id.redeem_input_ok)
                        val inputCancel = dialogLayout.requireViewById<Button>(R.id.redeem_input_cancel)
                        val finishedOk = dialogLayout.requireViewById<Button>(R.id.redeem_finished_ok)
                        val errorOk = dialogLayout.requireViewById<Button>(R.id.redeem_error_ok)


                        // If features are already unlocked, the dialog shows the finished view
                        // instead of asking for a code.
                        if (viewModel.hasUnlockedFeatures){
                            layoutInput.visibility = View.GONE
                            layoutFinished.visibility = View.VISIBLE
                        }
                        else{
                            layoutInput.visibility = View.VISIBLE
                            layoutFinished.visibility = View.GONE
                        }

                        val dialog = AlertDialog
                            .Builder(requireContext())
                            .setView(dialogLayout)
                            .create()

                        // The entered text must equal one whole line of the code file, with
                        // matching case, because List.contains compares strings exactly.
                        inputOk.setOnClickListener {
                            val userInput = inputField.text.toString()

                            viewLifecycleOwner.lifecycleScope.launch {
                                loadWelleniaCodes().let {
                                    val isWelleniaCode = it.contains(userInput)
                                    withContext(Dispatchers.Main) {
                                        if (isWelleniaCode) {
                                            viewModel.hasUnlockedFeatures = true
                                            // On unlock, the selected topic moves from WELLENIA to
                                            // WELLENIA_SPEZIAL; any other topic is kept.
                                            if (viewModel.getSelectedMapTopic() == MapTopic.WELLENIA) {
                                                viewModel.setSelectedMapTopic(MapTopic.WELLENIA_SPEZIAL)
                                            }
                                            layoutInput.visibility = View.GONE
                                            layoutFinished.visibility = View.VISIBLE
                                        } else {
                                            inputField.error = this@HtmlFragment.getString(R.string.settings_unlock_feature_dialog_error)
                                            // On a wrong code, the input layout is replaced by the
                                            // error layout, whose button only closes the dialog.
                                            layoutInput.visibility = View.GONE
                                            dialogLayout.requireViewById<View>(R.id.errorLayout).visibility = View.VISIBLE
                                        }
                                    }
                                }
                            }
                        }

                        // Each of these buttons only closes the dialog; an unlock has already been
                        // saved through viewModel.
                        inputCancel.setOnClickListener {
                            dialog.dismiss()
                        }

                        finishedOk.setOnClickListener {
                            dialog.dismiss()
                        }

                        errorOk.setOnClickListener {
                            dialog.dismiss()
                        }

                        dialog.show()
                        true
                    }
                    else -> {
                        // Other links go to an external app when one can handle them. If none
                        // resolves, returning false lets the WebView load the link itself.
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(urlString))
                        if (intent.resolveActivity(requireContext().packageManager) != null) {
                            startActivity(intent)
                            return true
                        }
                        return false
                    }
                }
            }
        }
        // Enables JavaScript for every page shown in this WebView.
        webView.settings.javaScriptEnabled = true
    }

    companion object {
        /**
         * Log tag used when a PDF download fails.
         */
        private val TAG = HtmlFragment::class.java.simpleName

        /**
         * Bundle keys written by the factories below and read back in onCreate.
         */
        private const val ARG_HTML_STRING = "ARG_HTML_STRING"
        private const val ARG_DATA_ASSET_FILE_PATH = "ARG_DATA_ASSET_FILE_PATH"
        private const val ARG_REPLACEMENT_VALUES = "ARG_REPLACEMENT_VALUES"
        private const val ARG_BASE_URL = "ARG_BASE_URL"

        /**
         * Builds a fragment that shows the given HTML string with no base URL.
         */
        fun newInstanceFromHtml(htmlString: String) =
            HtmlFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_HTML_STRING, htmlString)
                }
            }

        /**
         * Any argument may be null. When the asset path is null or empty, the fragment loads
         * baseUrl directly instead. replacementKeyVals must alternate key and value.
         */
        fun newInstanceFromAsset(
            baseUrl: String?,
            assetDataPath: String?,
            replacementKeyVals: Array<String>?
        ): HtmlFragment {
            val bundle = Bundle().apply {
                putString(ARG_BASE_URL, baseUrl)
                putString(ARG_DATA_ASSET_FILE_PATH, assetDataPath)
                putStringArray(ARG_REPLACEMENT_VALUES, replacementKeyVals)
            }
            return HtmlFragment().apply {
                arguments = bundle
            }
        }
    }
}
