/*
 * Shows every stored tour as a filterable, sortable list in a bottom sheet, mirrors the visible
 * set on the map, and offers a multi-select edit mode for deleting and exporting tours. Tours,
 * filters and sorting come from an activity-scoped tours view model, tag selection from a tag view
 * model, and edit mode, selection and export progress from a view model owned by this fragment.
 * Each setup method combines those flows and pushes the result into the header, the filter chips,
 * the adapter and the map overlay handler. The onViewCreated setup methods use the binding, so
 * they depend on it being bound first. Map setup happens in onStart, and results from pickers and
 * the add menu return through onActivityResult.
 */
package tours

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.collectAsState
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.map.AllToursOverlayHandler
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.tags.TagsViewModel
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.ui.binding.AllToursBinding2
import app.ui.binding.AllToursBottomsheetBinding
import app.ui.binding.LoadingViewBinding
import app.util.dpToPx
import tours.filter.RangeTourFilter
import tours.filter.TourFilterBottomSheetFragment
import tours.filter.TourFilterKey
import tours.filter.TourTypeFilter
import app.util.collectWhenStarted
import home.AddTourOptionBottomSheet
import importer.FileTypeDetector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import app.mapui.NoOpTourListener
import app.mapui.TourOverlayCallbackImpl
import app.storage.TagDatabaseRepository
import app.storage.TourDatabaseRepository
import swipe.SwipeCallback
import app.theme.AppTheme
import app.tours.items.TourOverviewItem
import tours.AllToursViewModel.ExportState
import app.mapping.labelId
import app.tracking.TrackingBottomSheetFragment
import kotlin.math.max

/**
 * Upper bound on failed tour titles listed in the export error dialog; with 10 failures, 8 titles
 * are joined and a line with "..." is appended.
 */
private const val MAX_LISTED_TOURS = 8

// Request code for picking the destination folder of an export
private const val EXPORT_DESTINATION_REQUEST_CODE = 115

/**
 * Fragment displaying a list of all the tours. Allows multi selection for deletion and export.
 */
class AllToursFragment : BottomSheetFragment(R.layout.fragment_all_tours) {

    /**
     * Non-null only between onViewCreated and onDestroyView; the public getter throws outside that
     * window.
     */
    private var _binding: AllToursBinding2? = null
    val binding: AllToursBinding2
        get() = _binding!!

    /**
     * Views added to the base sheet's bottomButtonLayout at runtime, kept so edit mode can toggle
     * them and released in onDestroyView.
     */
    private var addButton: View? = null
    private var editFab: FloatingActionButton? = null
    private var editModeBar: AllToursBottomsheetBinding? = null

    private val toursViewModel: ToursViewModel by activityViewModels()
    /**
     * Activity-scoped and built for tour tags, so the tag selection is shared with other fragments
     * of the same activity.
     */
    private val tagsViewModel: TagsViewModel by activityViewModels {
        val database = TagDatabaseRepository.getInstance(requireActivity())
        TagsViewModel.TagsViewModelFactory(database, TagType.TOUR)
    }
    /**
     * Scoped to this fragment, so edit mode, the selection and the export state are reset with a
     * new fragment instance.
     */
    val multiSelectViewModel: AllToursViewModel by viewModels()

    private lateinit var toursAdapter: TourOverviewAdapter
    private var overlayHandler: AllToursOverlayHandler? = null

    private var deleteDialog: AlertDialog? = null
    private var exportDialog: AlertDialog? = null

    /**
     * Half-expanded ratio reported to the base sheet; starts at half height and is overwritten
     * whenever the base class calls setSheetHeightRatio.
     */
    private var bottomSheetOffset = 0.5f

    private val canSwipeDismiss: Boolean = true
    private val canDragSheet: Boolean = true

    override fun setSheetHeightRatio(ratio: Float) {
        bottomSheetOffset = ratio
    }

    override fun getHalfExpandedRatio(): Float = bottomSheetOffset

    override fun isUsingWhiteBackground(): Boolean = true

    override fun getBasePeekHeight() = context?.resources?.getDimensionPixelSize(
        R.dimen.bottom_sheet_default_height_collapsed
    )

    /**
     * Height of the fixed sheet header: the taller of drag indicator and close button, plus title
     * and header group with their margins. Returns null while any of these views is missing.
     * Example: indicator 4 px with 8+8 margins gives 20, close button 24 px with 8+8 padding gives
     * 40, title 30 px plus 10 top margin, header 48 px plus 8 bottom margin, so the result is 40 +
     * 40 + 56 = 136.
     */
    override fun getBottomInsetPx(): Int? {
        val dragIndicator = findView<ImageView>(R.id.bottom_sheet_drag_indicator) ?: return null
        val closeButton = findView<ImageView>(R.id.bottom_sheet_close_button) ?: return null
        val title = findView<TextView>(R.id.all_tours_title) ?: return null
        val headerGroup = findView<ViewGroup>(R.id.all_tours_interaction_header_group) ?: return null

        val dragIndicatorHeight = dragIndicator.height +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            ((dragIndicator.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val closeButtonHeight = closeButton.height + closeButton.paddingTop + closeButton.paddingBottom +
            ((closeButton.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) +
            ((closeButton.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
        val titleHeight = title.height +
            ((title.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0)
        val headerGroupHeight = headerGroup.height +
            ((headerGroup.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)

        // The indicator and close button share a row, so only the taller one counts.
        return max(dragIndicatorHeight, closeButtonHeight) + titleHeight + headerGroupHeight
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        val barsInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
        // Extra space under the last row so it can scroll clear of the floating buttons; 64 dp is
        // 192 px at density 3, so a 48 px navigation bar gives 240 px of bottom padding.
        val rawBottomPaddingForImportButton = 64.dpToPx().toInt()

        binding.allToursList.apply {
            setPadding(
                paddingLeft,
                paddingTop,
                paddingRight,
                barsInsets.bottom + rawBottomPaddingForImportButton
            )
        }
    }

    /**
     * Update binding and init UI references
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout is bound from its inner root view, not from the view passed in.
        _binding = AllToursBinding2.bind(view.findViewById<View>(R.id.all_tours_root)!!)
        setupHeader()
        setupAddButton()
        setupEditMode()
        setupToursRecyclerView()
        setupSorting()
        setupTags()
        setupFilterButton()
    }

    /**
     * listen to tag filtering changes, update list
     */
    private fun setupTags() {
        // Builds the chip row: one chip per range filter, one chip per type inside a type filter,
        // then one chip per known tag; it re-emits whenever tag selection, filters or edit mode
        // change.
        val filterAndTagsViewState = combine(
            tagsViewModel.tagSelectionFlow,
            toursViewModel.filters,
            multiSelectViewModel.isEditMode
        ) { tagSelection, filterState, isEditMode ->
            val filterItems = filterState.toList().flatMap { (key, filter) ->
                when (filter) {
                    is RangeTourFilter -> {
                        // Only ascent and descent ranges get an icon; any other range key gets
                        // none.
                        val iconRes = when (key) {
                            TourFilterKey.ASCENT -> R.drawable.ic_ascent_10px
                            TourFilterKey.DESCENT -> R.drawable.ic_descent_10px
                            else -> null
                        }
                        listOf(
                            TagAndFilterCard(filter.formatLabel(requireContext()), true, true, !isEditMode, iconRes) {
                                // Tapping a range chip drops that whole filter.
                                toursViewModel.removeFilter(key)
                            }
                        )
                    }
                    is TourTypeFilter -> filter.types.map { type ->
                        TagAndFilterCard(
                            ContextCompat.getString(requireContext(), requireNotNull(type.labelId())),
                            true,
                            true,
                            !isEditMode
                        ) {
                            // Removing the last type drops the filter instead of leaving an empty
                            // type set; with types A and B, tapping A keeps a filter with only B,
                            // then tapping B removes the filter.
                            if ((filter.types - type).isEmpty()) {
                                toursViewModel.removeFilter(key)
                            } else {
                                toursViewModel.setTourFilter(TourTypeFilter(filter.types - type))
                            }
                        }
                    }
                    else -> emptyList()
                }
            }
            // Tag chips carry the tag's current selection as their third argument, and a tap flips
            // that selection.
            val tagItems = tagSelection.map { entry ->
                TagAndFilterCard(entry.key, false, entry.value, !isEditMode) {
                    tagsViewModel.setTagSelected(entry.key, !entry.value)
                }
            }
            filterItems + tagItems
        }

        binding.composeViewFilterAndTags.setContent {
            AppTheme {
                // Starts with an empty row until the combined flow emits its first value.
                FilterAndTagsCardRow(filterAndTagsViewState.collectAsState(emptyList()))
            }
        }

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Any tag change redraws every list row, as rows may show tags.
            tagsViewModel.tagUpdates.collect {
                binding.allToursList.adapter?.notifyDataSetChanged()
            }
        }
        // Asks the tag model to load the tag overview.
        tagsViewModel.loadAvailableTagsOverview()
    }

    /**
     * Listen to number of active tour filters and update list
     */
    fun setupFilterButton() {
        binding.filterButton.setOnClickListener {
            TourFilterBottomSheetFragment.newInstance().show(parentFragmentManager)
        }
        // The filter button is hidden for the whole edit mode.
        viewLifecycleOwner.lifecycleScope.launch {
            multiSelectViewModel.isEditMode
                .collect { isEditMode ->
                    binding.filterButton.isVisible = !isEditMode
                }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Counts every active filter plus every selected tag; with one filter and two selected
            // tags the count is 3 and the button is shown as activated, with none it is not.
            combine(
                toursViewModel.filters,
                tagsViewModel.tagSelectionFlow
            ) { filterState, tagSelection ->
                filterState.size + tagSelection.count { it.value }
            }
                .collect { activeFilterCount ->
                    binding.filterButton.isActivated = activeFilterCount > 0
                }
        }
    }


    /**
     * Listen to number of all and filtered tours and update header
     */
    fun setupHeader() {
        // The title reads shown/total, for example 5/12 when tag and filter narrowing leave 5 of
        // 12 tours.
        viewLifecycleOwner.lifecycleScope.launch {
            combine(
                toursViewModel.tours,
                toursViewModel.filteredTours,
                tagsViewModel.selectedTagIds
            ) { allTours, filteredTours, filteredTourIds ->
                Pair(withSelectedTags(filteredTours, filteredTourIds).size, allTours.size)
            }
                .collect { (shownCount, totalCount) ->
                    binding.allToursTitle.text = "$shownCount/$totalCount"
                }
        }
    }

    /**
     * Sets up the sorting button of the header
     */
    fun setupSorting() {
        binding.sortButton.setOnClickListener {
            TourSortingBottomSheet.newInstance().show(parentFragmentManager)
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Each sorting emission, including the first one, jumps the list back to the top so
            // the new order starts at the first row.
            toursViewModel.sorting.collect {
                binding.allToursList.scrollToPosition(0)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            multiSelectViewModel.isEditMode
                .collect { isEditMode ->
                    binding.sortButton.isVisible = !isEditMode
                }
        }
    }

    /**
     * Init and attach RecyclerView and listener
     */
    fun setupToursRecyclerView() {
        val recyclerView = binding.allToursList
        // Row clicks go to TourListListener, which toggles selection in edit mode or opens the
        // detail sheet otherwise.
        toursAdapter = TourOverviewAdapter(TourListListener())
        recyclerView.adapter = toursAdapter

        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            // Combines filters, tag narrowing, edit mode and selection so the list, the map and
            // the selection counter are refreshed together.
            combine(
                toursViewModel.filteredTours,
                tagsViewModel.selectedTagIds,
                multiSelectViewModel.isEditMode,
                multiSelectViewModel.selectedTours
            ) { filteredTours, filteredTourIds, isEditMode, selectedTours ->
                FilteredToursViewState(
                    filteredIds = filteredTourIds,
                    isEditMode = isEditMode,
                    selectedTourIds = selectedTours.map { it.id }.toSet(),
                    filteredTours = withSelectedTags(filteredTours, filteredTourIds)
                )
            }
                .collect { state ->
                    toursAdapter.submitItems(state.filteredTours.map { TourOverviewItem(it, if (state.isEditMode) it.id in state.selectedTourIds else null) })
                    // Keeps the map showing the same tours as the list; skipped while no overlay
                    // handler is held.
                    overlayHandler?.setCurrentlyShownTours(state.filteredTours.mapTo(ArrayList()) { it.id })
                    updateSelectionCount(state.selectedTourIds.size)
                }
        }

        val swipeCallback = SwipeCallback(object : SwipeCallback.OnSwipeListener {
            override fun onSwipedStart(position: Int) {
                super.onSwipedStart(position)
                // Rebinds the swiped row so it is drawn in place again while the confirmation
                // dialog decides; nothing is removed until the user confirms.
                toursAdapter.notifyItemChanged(position)
                // get name of tour that is swiped to populate alert dialog
                val item = toursAdapter.getItem(position) as? TourOverviewItem
                val tourOverview = item?.tour

                // Rows that are not tour items, or hold no tour, are ignored.
                if (tourOverview != null) {
                    //delete tour only if user confirms action
                    val dialogMessage = getString(R.string.delete_tour_confirmation_alert_message).replace(
                        "{TOUR}",
                        tourOverview.title
                    )
                    // Deletion goes through the tours view model only on the positive button;
                    // cancel just closes the dialog.
                    AlertDialog.Builder(requireContext())
                        .setMessage(dialogMessage)
                        .setPositiveButton(R.string.delete_tour_confirmation_delete_button) { _, _ ->
                            toursViewModel.deleteTour(tourOverview.id)
                        }
                        .setNegativeButton(R.string.delete_tour_confirmation_cancel_button) { _, _ -> }
                        .show()
                }
            }
        }, recyclerView)
        val itemTouchHelper = ItemTouchHelper(swipeCallback)
        // Detaching the touch helper in edit mode turns swipe-to-delete off while rows are being
        // selected, and reattaching restores it.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            multiSelectViewModel.isEditMode.collect { isEditMode ->
                itemTouchHelper.attachToRecyclerView(if (isEditMode) null else recyclerView)
            }
        }
    }

    fun setupAddButton() {
        // Inflated against the sheet's bottom button container for layout params but not attached,
        // then added explicitly.
        val button = layoutInflater.inflate(
            R.layout.section_tours_floating_add,
            bottomButtonLayout,
            false
        ) as FloatingActionButton
        button.setOnClickListener {
            val tourAddMenu = AddTourOptionBottomSheet.newInstance()
            // The add menu reports its choice back through onActivityResult with its own request
            // code.
            tourAddMenu.setTargetFragment(this, AddTourOptionBottomSheet.REQUEST_CODE)
            tourAddMenu.show(parentFragmentManager, AddTourOptionBottomSheet.TAG)
        }
        bottomButtonLayout.addView(button)
        addButton = button
    }

    private fun setupEditMode() {
        val fab = layoutInflater.inflate(
            R.layout.section_all_tours_floating_edit,
            bottomButtonLayout,
            false
        ) as FloatingActionButton
        fab.setOnClickListener { multiSelectViewModel.setEditMode(true) }
        bottomButtonLayout.addView(fab)
        editFab = fab

        // The edit bar holds done, export, delete and the selection counter, and is only visible
        // in edit mode.
        val bar = AllToursBottomsheetBinding.inflate(layoutInflater, bottomButtonLayout, false)
        editModeBar = bar
        bottomButtonLayout.addView(bar.root)
        bar.doneButton.setOnClickListener { multiSelectViewModel.setEditMode(false) }
        bar.exportSelectionButton.setOnClickListener {
            // Opens the system folder picker; the chosen tree comes back under
            // EXPORT_DESTINATION_REQUEST_CODE and starts the export.
            startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), EXPORT_DESTINATION_REQUEST_CODE)
        }

        // Drives one dialog from the export state: a non-cancelable progress dialog while
        // exporting, then a result dialog that replaces it. Dismissing the result dialog calls
        // resetExportingState.
        viewLifecycleOwner.collectWhenStarted(multiSelectViewModel.exportState) { state ->
            when (state) {
                is ExportState.SUCCESS -> {
                    // The progress dialog is closed before the result dialog takes its place in
                    // the same field.
                    exportDialog?.dismiss()

                    val messageId = R.string.tour_multi_export_confirmation_message_android
                    exportDialog = AlertDialog.Builder(requireContext())
                        .setMessage(
                            getString(messageId).replace(
                                "{TOUR_COUNT}",
                                state.numSuccess.toString()
                            )
                        )
                        .setPositiveButton(R.string.ok) { _, _ -> }
                        .setOnDismissListener {
                            multiSelectViewModel.resetExportingState()
                        }
                        .show()
                }
                is ExportState.ERROR_SPECIFIC, ExportState.Completed -> {
                    exportDialog?.dismiss()

                    // The specific error lists failed tour titles, one per line, capped at
                    // MAX_LISTED_TOURS; the other states use a generic failure text.
                    val message = if (state is ExportState.ERROR_SPECIFIC) {
                        val failedTourTitles =
                            state.failedTours.take(MAX_LISTED_TOURS).joinToString(separator = "\n") + "${
                                if (state.failedTours.size > MAX_LISTED_TOURS) "\n..." else ""
                            }"
                        getString(R.string.tour_multi_export_failed_alert_message_specific).replace(
                            "{TOURS}",
                            failedTourTitles
                        )
                    } else {
                        getString(R.string.tour_multi_export_failed_alert_message)
                    }

                    exportDialog = AlertDialog.Builder(requireContext())
                        .setMessage(message)
                        .setPositiveButton(R.string.ok) { _, _ -> }
                        .setOnDismissListener {
                            multiSelectViewModel.resetExportingState()
                        }
                        .show()
                }
                ExportState.Exporting -> {
                    // Creates the progress dialog only once; further Exporting emissions keep the
                    // dialog already held.
                    exportDialog = if (exportDialog == null) {
                        val exportLoadingView = LoadingViewBinding.inflate(
                            layoutInflater,
                            null,
                            false
                        )
                        exportLoadingView.label.text =
                            getString(R.string.tour_multi_export_loading_popup_title)

                        AlertDialog.Builder(requireContext())
                            .setCancelable(false)
                            .setView(exportLoadingView.root)
                            .show()
                    } else {
                        exportDialog
                    }
                }
                ExportState.Idle -> {
                    // Idle closes whatever dialog is open and clears the field so the next export
                    // builds a fresh progress dialog.
                    exportDialog?.dismiss()
                    exportDialog = null
                }
            }
        }

        bar.deleteSelectionButton.setOnClickListener {
            // Reads the selection at click time, so the dialog and the deletion use the same
            // snapshot.
            val selectedTours = multiSelectViewModel.selectedTours.value
            if (selectedTours.isEmpty()) return@setOnClickListener
            // More than one tour shows a count; exactly one shows its title instead.
            val dialogMessage = if (selectedTours.size > 1) {
                getString(R.string.delete_multiple_tours_confirmation_message).replace(
                    "{TOUR_COUNT}",
                    selectedTours.size.toString()
                )
            } else {
                getString(R.string.delete_tour_confirmation_alert_message).replace(
                    "{TOUR}",
                    selectedTours.first().title
                )
            }

            AlertDialog.Builder(requireContext())
                .setMessage(dialogMessage)
                .setPositiveButton(R.string.delete_multiple_tours_confirmation_delete_button) { _, _ ->
                    toursViewModel.deleteTours(selectedTours.map { tourOverview -> tourOverview.id })
                    // The selection is cleared right after the delete request is issued, so the
                    // bar falls back to a count of 0.
                    multiSelectViewModel.clearSelection()
                }
                .setNegativeButton(R.string.delete_tour_confirmation_cancel_button) { _, _ -> }
                .show()
        }

        // Shows one non-cancelable progress dialog while the tours view model reports loading.
        viewLifecycleOwner.collectWhenStarted(toursViewModel.loading) { isDeleting ->
            if (isDeleting && deleteDialog == null) {
                val deleteLoadingView = LoadingViewBinding.inflate(
                    layoutInflater,
                    null,
                    false
                )
                deleteLoadingView.label.text =
                    getString(R.string.tour_multi_delete_loading_popup_title)

                deleteDialog = AlertDialog.Builder(requireContext())
                    .setCancelable(false)
                    .setView(deleteLoadingView.root)
                    .show()
            } else if (!isDeleting) {
                // Each false emission, including an initial one, reloads the tag overview and
                // closes any progress dialog.
                tagsViewModel.loadAvailableTagsOverview()
                deleteDialog?.dismiss()
                deleteDialog = null
            }
        }

        viewLifecycleOwner.collectWhenStarted(multiSelectViewModel.isEditMode) { isEditMode ->
            if (isEditMode) editFab?.hide() else editFab?.show()
            addButton?.isVisible = !isEditMode
            editModeBar?.root?.isVisible = isEditMode
        }
    }

    override fun onStart() {
        super.onStart()
        // Map setup runs each time the sheet becomes visible, pairing with the teardown in onStop.
        scheduleMapSetup()
    }

    /**
     * Clears map
     */
    override fun onStop() {
        super.onStop()
        // Dropping the handler stops list updates from reaching the map while the fragment is
        // stopped.
        overlayHandler = null
        drawerViewModel.triggerMapEvent {
            AllToursOverlayController.hideAllToursOverlay(this@AllToursFragment, overlayHandler)
        }
    }

    /**
     * Schedules map related setup
     */
    fun scheduleMapSetup() {
        // Posted to the view's queue so it runs after the current frame; nothing happens when no
        // view exists.
        view?.post {
            drawerViewModel.triggerMapEvent {
                // A null handler from the controller ends the setup without storing anything.
                val handler = AllToursOverlayController.showAllToursOverlay(
                    this@AllToursFragment,
                    overlayHandler,
                    TourDatabaseRepository.getInstance(requireContext()).database,
                    TourOverlayCallbackImpl.getOrCreate(requireContext(), object : NoOpTourListener() {
                        override fun onTourSelected(tourId: Long) = openTourDetail(tourId)
                    })
                ) ?: return@triggerMapEvent
                // Loads every tour onto the map first, then narrows what is shown to the current
                // list.
                handler.loadAllTours()
                // The initial set is the ids of the filtered tours, limited to the tag ids when
                // they are non-null.
                handler.setCurrentlyShownTours(
                    withSelectedTags(toursViewModel.filteredTours.value, tagsViewModel.selectedTagIds.value)
                        .mapTo(ArrayList()) { it.id }
                )
                // Stored last, so list updates only reach the handler once it is fully set up.
                this@AllToursFragment.overlayHandler = handler
            }
        }
    }

    /**
     * Clean up binding on view destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding and added views avoids keeping the destroyed view hierarchy alive.
        _binding = null

        addButton = null
        editFab = null
        editModeBar = null

        // Open dialogs are dismissed with the view so their windows do not outlive it.
        deleteDialog?.dismiss()
        deleteDialog = null
        exportDialog?.dismiss()
        exportDialog = null
    }

    override fun onActiveClose(backpressed: Boolean) {
        // Closing the sheet resets the selected tour and the tag selection in the shared view
        // models.
        toursViewModel.clearSelectedTour()
        tagsViewModel.clearTagSelection()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == AddTourOptionBottomSheet.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // A result without an action returns without doing anything.
            when (data?.action ?: return) {
                AddTourOptionBottomSheet.ACTION_IMPORT_TOUR -> {
                    // Lets the user pick any number of files of any type for import.
                    val openTourIntent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                        type = "*/*"
                        putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
                    }
                    startActivityForResult(openTourIntent, AddTourOptionBottomSheet.IMPORT_REQUEST_CODE)
                }
                AddTourOptionBottomSheet.ACTION_DRAW_NEW_TOUR ->
                    TourDetailBottomSheetFragment.forNewTour().show(parentFragmentManager)
                AddTourOptionBottomSheet.ACTION_TRACK_TOUR -> {
                    TrackingBottomSheetFragment.newInstance().show(parentFragmentManager)
                }
            }
        } else if (requestCode == AddTourOptionBottomSheet.IMPORT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // Several picked files arrive in clipData; a single file arrives only in data.
            val multiple = data?.clipData
            if (multiple != null) {
                // Each picked file is imported one after another on the IO dispatcher.
                viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                    for (i in 0 until multiple.itemCount) {
                        toursViewModel.importTour(multiple.getItemAt(i).uri)
                    }
                }
            } else {
                data?.data?.let { uri ->
                    val contentResolver = requireContext().contentResolver

                    // A single file is inspected first and only opens the detail sheet when its
                    // type is known and its data holds a tour; otherwise nothing is shown.
                    val importData = FileTypeDetector.readImportData(uri, contentResolver)
                    val fileType = importData.fileType
                    if (fileType != null && TourDatabase.containsTour(importData.data, fileType.key)) {
                        TourDetailBottomSheetFragment.forUri(uri).show(parentFragmentManager)
                    }
                }
            }
        } else if (requestCode == EXPORT_DESTINATION_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data
            if (uri != null) {
                // Exports the current selection into the picked folder; progress and results come
                // back through exportState.
                multiSelectViewModel.exportSelectedTours(uri)
            }
        }
    }

    /**
     * Shows the count and enables delete and export only when at least one tour is selected.
     */
    fun updateSelectionCount(selectionCount: Int) {
        editModeBar?.apply {
            selectionCounter.text = selectionCount.toString()
            deleteSelectionButton.isEnabled = selectionCount > 0
            exportSelectionButton.isEnabled = selectionCount > 0
        }
    }

    fun openTourDetail(tourId: Long) {
        TourDetailBottomSheetFragment.newInstance(tourId).show(parentFragmentManager)
    }

    companion object {
        /**
         * Canonical class name, usable as an identifier for this fragment.
         */
        val CLASS_NAME: String = AllToursFragment::class.java.canonicalName
        fun create(): AllToursFragment =
            AllToursFragment()
    }

    inner class TourListListener : TourOverviewAdapter.OnItemClickListener {
        override fun onItemClick(tourOverview: TourOverview) {
            // In edit mode a tap only toggles selection and never opens the detail sheet.
            if (multiSelectViewModel.isEditMode.value) {
                //select tour
                multiSelectViewModel.toggleTourSelection(tourOverview)
                return
            }
            // display tour
            openTourDetail(tourOverview.id)
        }
    }

    /** The filtered tours that carry a selected tag; all of them while no tag is selected. */
    private fun withSelectedTags(filteredTours: List<TourOverview>, tagTourIds: Set<Long>?) =
        if (tagTourIds == null) filteredTours else filteredTours.filter { it.id in tagTourIds }

    /**
     * Snapshot of one combined emission used to rebuild the list; selectedTourIds holds ids so
     * membership checks are set lookups.
     */
    data class FilteredToursViewState(
        val filteredIds: Set<Long>?,
        val filteredTours: List<TourOverview>,
        val isEditMode: Boolean,
        val selectedTourIds: Set<Long>
    )
}
