/*
 * Shows a bottom sheet in one of two modes. In single mode it lists one shooting-range detail as
 * labels and dated training rows. In list mode it shows several details as selectable rows.
 * Picking a row asks the map to focus that index and opens a new sheet for the detail, flagged as
 * coming from a list. Closing a flagged sheet clears only the map's focus selection, while any
 * other sheet clears both selections. Training PDFs download on the IO dispatcher behind a
 * non-cancelable loading dialog, then open or report an error. The companion factories must set
 * the arguments before the view is created.
 */
package rennoro.ui

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.evrovik.localizedText
import app.rennoro.items.LabelItem
import app.rennoro.items.PdfItem
import app.rennoro.items.SelectionItem
import app.rennoro.items.TitleItem
import app.util2.PdfUtil
import ch.admin.swisstopo.R
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.rennoro.data.RennoroDetail
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import adapter.BaseItemListAdapter
import adapter.ListItem
import app.map.MapViewController
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat

class RennoroBottomSheetFragment :
    BottomSheetFragment(R.layout.fragment_rennoro_bottom_sheet, false) {

    companion object {
        private val TAG: String = RennoroBottomSheetFragment::class.java.simpleName

        /**
         * Single mode: no list key is stored and ARG_FROM_LIST is absent, so closing this sheet
         * clears every map selection.
         */
        fun newInstance(detail: RennoroDetail): RennoroBottomSheetFragment {
            return RennoroBottomSheetFragment().apply {
                arguments = bundleOf("ARG_RENNORO_DETAIL" to detail)
            }
        }

        /**
         * Stored as an ArrayList so onViewCreated can read it back with getSerializable. That key
         * is checked first, so list mode wins whenever it is present.
         */
        fun newInstanceForList(details: List<RennoroDetail>): RennoroBottomSheetFragment {
            return RennoroBottomSheetFragment().apply {
                arguments = bundleOf("ARG_RENNORO_DETAIL_LIST" to ArrayList(details))
            }
        }

        /**
         * showDetailFromList calls this with true, so closing the sheet it opens clears only the
         * focus selection and keeps the list's selection.
         */
        fun newInstanceFromList(detail: RennoroDetail, fromList: Boolean): RennoroBottomSheetFragment {
            return RennoroBottomSheetFragment().apply {
                arguments = bundleOf(
                    "ARG_RENNORO_DETAIL" to detail,
                    "ARG_FROM_LIST" to fromList
                )
            }
        }
    }

    /**
     * Reported as the half-expanded ratio. It starts at 0.5 and takes whatever value the base
     * class later passes to setSheetHeightRatio.
     */
    private var slideOffset: Float = 0.5f

    override fun getHalfExpandedRatio(): Float = slideOffset

    override fun setSheetHeightRatio(ratio: Float) {
        slideOffset = ratio
    }

    override fun getBasePeekHeight(): Int? {
        // Returns null when the fragment has no context.
        return context?.resources?.getDimensionPixelSize(ch.admin.swisstopo.R.dimen.bottom_sheet_default_height_collapsed)
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        // keep the end of the list clear of the keyboard and the system bars
        val navigationAndKeyboardInsets =
            windowInsets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars())
        // Only the bottom padding is replaced and the other sides are kept. Because the mask
        // covers both the keyboard and the system bars, the larger of the two bottom insets is
        // used.
        view?.findViewById<RecyclerView>(R.id.schiessanzeigen_detail_recycler_view)?.apply {
            setPadding(paddingLeft, paddingTop, paddingRight, navigationAndKeyboardInsets.bottom)
        }
    }

    override fun hasCloseButton(): Boolean = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The safe cast yields null when the key is missing or holds another type, which falls
        // through to single mode.
        val detailList =
            arguments?.getSerializable("ARG_RENNORO_DETAIL_LIST") as? ArrayList<RennoroDetail>
        if (detailList != null) {
            showDetails(detailList)
        } else {
            // A sheet with neither argument is a programming error, so it fails fast instead of
            // showing an empty list.
            val detail = arguments?.get("ARG_RENNORO_DETAIL")
                ?: throw IllegalArgumentException("Argument 'ARG_RENNORO_DETAIL' not found")
            showDetail(detail as RennoroDetail)
        }
    }

    override fun onActiveClose(backpressed: Boolean) {
        super.onActiveClose(backpressed)
        // Missing arguments and a missing key both count as false.
        val fromList = arguments?.getBoolean("ARG_FROM_LIST", false) ?: false
        if (fromList) {
            // The lambda receiver is the MapViewController passed to the helper.
            drawerViewModel.triggerMapEvent {
                clearFocusSelectionOnMap(this)
            }
        } else {
            drawerViewModel.triggerMapEvent {
                clearAllSelectionsOnMap(this)
            }
        }
    }

    private fun showDetail(detail: RennoroDetail) {
        val languageKey = getString(R.string.language_key)
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.schiessanzeigen_detail_recycler_view)!!
        val itemAdapter = BaseItemListAdapter(requireContext())
        recyclerView.adapter = itemAdapter

        val itemList = mutableListOf<ListItem>()

        // The title always comes first. Each optional contact row is added only when its field is
        // non-null, in this fixed order.
        itemList.add(TitleItem(detail.shootingRange))

        detail.ortName?.let {
            itemList.add(LabelItem(R.string.ar_poi_type_city, it))
        }
        detail.contactName?.let {
            itemList.add(LabelItem(R.string.rennoro_auskunftstelle, it))
        }
        detail.contactEmail?.let {
            itemList.add(LabelItem(R.string.rennoro_email, null, url = it))
        }
        detail.contactPhone?.let {
            itemList.add(LabelItem(R.string.rennoro_phone, null, url = it))
        }


        // The bulletin row appears only when the localized text for the current language key is
        // non-null.
        detail.bulletinUrl?.let { urls ->
            urls.localizedText(languageKey)?.let {
                itemList.add(
                    LabelItem(
                        R.string.rennoro_current_bulletin,
                        text = null,
                        url = it,
                        urlName = detail.shootingRange,
                    )
                )
            }
        }

        // The trainings heading is always shown. With no trainings, it carries the no-information
        // message and no rows follow.
        if (detail.trainings.isNotEmpty()) {
            itemList.add(LabelItem(R.string.rennoro_current_trainings))
        } else {
            val message = getString(R.string.rennoro_no_trainings_information);
            itemList.add(LabelItem(R.string.rennoro_current_trainings, text = message))
        }
        detail.trainings.forEach { training ->
            var date = training.date
            // Formats are built per training and use the default locale, so the weekday
            // abbreviation follows the device language. An eight-digit yyyyMMdd string becomes a
            // short weekday plus dd.MM.yyyy.
            val inputFormat = SimpleDateFormat("yyyyMMdd")
            val weekDateFormat = SimpleDateFormat("E")
            val dateFormat = SimpleDateFormat("dd.MM.yyyy")

            var dateOfWeek: String = ""
            // If parsing fails or returns null, the raw date string is shown and the weekday stays
            // empty.
            try {
                val parsedDate = inputFormat.parse(training.date)
                if (parsedDate != null) {
                    dateOfWeek = weekDateFormat.format(parsedDate)
                    date = dateFormat.format(parsedDate)
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }

            // A training counts as no shooting only when both hours are null or empty. Its time
            // then shows the no-shooting text and its PDF link is dropped.
            val noShooting =
                training.startHour.isNullOrEmpty() && training.endHour.isNullOrEmpty()

            val shootingTime = if (noShooting) {
                requireContext().getString(R.string.layer_schiessanzeige_detail_no_shooting)
            } else {
                // Start "08:00" and end "17:00" give "08:00 – 17:00". Only the end gives " –
                // 17:00", and only the start gives "08:00".
                val sb = StringBuilder()
                if (!training.startHour.isNullOrEmpty()) {
                    sb.append(training.startHour)
                }
                if (!training.endHour.isNullOrEmpty()) {
                    sb.append(" \u2013 ").append(training.endHour)
                }
                sb.toString()
            }

            // Null when there is no shooting, no PDF map, or no text for the language key.
            val pdfUrl = if (!noShooting) training.pdfUrl?.let {
                it.localizedText(
                    languageKey
                )
            } else null

            itemList.add(
                PdfItem(
                    day = dateOfWeek,
                    date = date,
                    time = shootingTime,
                    url = pdfUrl,
                    onPdfClickListener = object : PdfItem.PdfClickListener {
                        override fun onPdfClick(url: String) {
                            // The context is taken at click time, so this throws if the fragment
                            // has been detached.
                            openPdfFromUrl(requireContext(), url)
                        }
                    }
                )
            )
        }
        itemAdapter.setItems(itemList)
    }

    private fun showDetails(details: List<RennoroDetail>) {
        val recyclerView =
            requireView().findViewById<RecyclerView>(R.id.schiessanzeigen_detail_recycler_view)!!
        // The divider is added only in list mode.
        recyclerView.addItemDecoration(
            DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
        )

        val itemAdapter = BaseItemListAdapter(requireContext())
        recyclerView.adapter = itemAdapter

        itemAdapter.setItems(
            details.mapIndexed { index, detail ->
                SelectionItem(detail.shootingRange) {
                    showDetailFromList(this, detail, index)
                }
            }
        )
    }

    private fun showDetailFromList(
        fragment: RennoroBottomSheetFragment,
        detail: RennoroDetail,
        index: Int
    ) {
        // The map event and the new sheet both go through the given fragment, so the new sheet
        // shares its parent fragment manager.
        fragment.drawerViewModel.triggerMapEvent {
            selectFocusAt(index, this)
        }
        val newFragment = newInstanceFromList(detail, true)
        newFragment.show(fragment.parentFragmentManager)
    }

    private fun selectFocusAt(index: Int, mapViewController: MapViewController) {
        mapViewController.overlayHandler.setSchiessFocusSelectionAt(index)
    }

    private fun clearFocusSelectionOnMap(mapViewController: MapViewController) {
        mapViewController.overlayHandler.clearSchiessFocusSelection()
    }

    private fun clearAllSelectionsOnMap(mapViewController: MapViewController) {
        // Both selections are cleared, for sheets not opened from a list.
        mapViewController.overlayHandler.clearSchiessSelection()
        mapViewController.overlayHandler.clearSchiessFocusSelection()
    }

    private fun openPdfFromUrl(context: Context, urlString: String) {
        // The coroutine is tied to the view lifecycle, so destroying the view cancels the download
        // wait.
        viewLifecycleOwner.lifecycleScope.launch {
            val loader = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null)
            loader.findViewById<TextView>(R.id.loading_dialog_title)!!.visibility = View.GONE
            val loadingDialog =
                AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setView(loader).show()
            // The file name joins the last two path segments: ".../a/b.pdf" becomes "a_b.pdf". A
            // string without a slash is used whole.
            val parts = urlString.split("/").toTypedArray()
            // Any exception is logged and turned into a null result, so download failures reach
            // the error dialog instead of crashing.
            val downloadAndWritePdfTask: Deferred<File?> = async(Dispatchers.IO) {
                try {
                    val fileName = if (parts.size > 1) {
                        "${parts[parts.size - 2]}_${parts[parts.size - 1]}"
                    } else {
                        parts[parts.size - 1]
                    }
                    return@async PdfUtil.downloadAndWritePdf(context, urlString, fileName)
                } catch (e: Exception) {
                    Log.e(TAG, e.message, e)
                }
                null
            }
            // The finally block dismisses the loading dialog even when await throws, including on
            // cancellation.
            val file = try {
                downloadAndWritePdfTask.await()
            } finally {
                loadingDialog.dismiss()
            }
            // A null file shows a generic retry message whose OK button only dismisses it.
            if (file != null) {
                PdfUtil.openPdf(context, file)
            } else {
                AlertDialog.Builder(requireContext())
                    .setMessage(R.string.error_loading_data_generic_retry)
                    .setPositiveButton(R.string.ok) { _, _ -> }
                    .show()
            }
        }
    }
}
