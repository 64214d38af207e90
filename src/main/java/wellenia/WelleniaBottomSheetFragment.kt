/*
 * Shows a bottom sheet whose content is an HtmlFragment built from HTML passed in through
 * newInstance. The HTML travels in the fragment arguments, is wrapped in a fixed head with
 * viewport, font and style rules, and is added to the sheet's container under a tag. The
 * half-expanded ratio starts at 0.5 and then follows setSheetHeightRatio, while the peek height
 * comes from a dimension resource.
 */
package wellenia

import android.os.Bundle
import android.view.View
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.html.HtmlFragment

class WelleniaBottomSheetFragment : BottomSheetFragment(R.layout.fragment_wellenia_bottom_sheet) {
    private val isDraggable = true
    private var sheetHeightRatio = 0.5F
    /**
     * Returns null while the fragment has no context attached.
     */
    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun setSheetHeightRatio(ratio: Float) {
        sheetHeightRatio = ratio
    }

    override fun getHalfExpandedRatio(): Float = sheetHeightRatio

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // After a configuration change the child fragment manager restores the earlier
        // HtmlFragment, so finding it by tag keeps a second copy from being added.
        val showingContent = childFragmentManager.findFragmentByTag(HtmlFragment::class.java.canonicalName)
        if (showingContent != null) return
        else showHtmlContent()
    }

    private fun showHtmlContent() {
        val html: String? = arguments?.getString(ARGS_WELLENIA_HTML)
        // Without the argument nothing is added, and the container stays empty.
        if (html != null) {
            // The caller's HTML goes unescaped into the body, after a fixed head that hides all
            // tables. The class canonical name tags the fragment and must match the lookup in
            // onViewCreated.
            childFragmentManager.beginTransaction().add(
                R.id.layer_wellenia_fragment_container,
                HtmlFragment.newInstanceFromHtml(
                    htmlString = """<head><meta charset="utf-8" name="viewport" content="initial-scale=1.0" /><link href="https://fonts.googleapis.com/css2?family=Inter:wght@300;700&display=swap" rel="stylesheet"><style>html,body{font-family:Inter;font-size:17px;}h1{font-family:Inter;font-size:17px;font-weight:700;font-stretch:normal;font-style:normal;line-height:1.41;letter-spacing:3px;text-align:center;color:#c91c22;margin:0;text-transform:uppercase}h2{font-family:Inter;font-size:17px;font-weight:700;font-stretch:normal;font-style:normal;line-height:normal;letter-spacing:.5px;color:#616161;margin:0}p,td,span{font-family:Inter;font-size:17px;font-weight:300;font-stretch:normal;font-style:normal;line-height:1.41;letter-spacing:.1px;color:#616161;margin:0}p.small{font-size:13px;line-height:normal;letter-spacing:.25px}a{font-family:Inter;font-size:17px;font-weight:300;font-stretch:normal;font-style:normal;line-height:1.41;letter-spacing:.1px;color:#069;text-decoration:none;border-bottom:1px solid #069}.center{text-align:center}body{margin:10; margin-top: 35px}body .header{margin:0;padding:0;padding-top:25px}body .header h1{margin-bottom:6px}.legend-header span { font-weight: bold; }.legend-header { font-weight: bold; }.bod-title { padding-bottom: 10px }.legend-footer span:last-of-type { display: none;}table { display: none; }.legend-container { padding: 15px }</style></head><body>$html</body>"""
                ),
                HtmlFragment::class.java.canonicalName
            ).commit()
        }
    }

    companion object {
        private const val ARGS_WELLENIA_HTML = "ARG_WELLENIA_HTML"

        /**
         * The HTML is stored under ARGS_WELLENIA_HTML, the same key that showHtmlContent reads.
         */
        fun newInstance(html: String) = WelleniaBottomSheetFragment().apply {
            arguments = Bundle().apply { putString(ARGS_WELLENIA_HTML, html) }
        }
    }
}
