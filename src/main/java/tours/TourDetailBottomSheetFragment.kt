package tours

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.errordialog.Result
import app.layer.LayerOptions
import app.mapping.toGarroVanTour
import app.mapping.toGarroVanTourType
import app.mapui.ElevationProviderHolder
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.storage.TagDatabaseRepository
import app.ui.binding.TourDetailBinding
import app.ui.binding.TourDetailBinding2
import app.util.collectWhenStarted
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TagType
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.common.BottomSheetFragment
import com.google.android.material.chip.Chip
import io.ralmetra.garrovan.garrovan.GarroVanLayerInterface
import io.ralmetra.garrovan.garrovan.GarroVanTour
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The tour detail sheet: title, elevation profile, statistics, type/speed/colour, notes, tags,
 * share key, export, offline download and tour story of one tour. The tour comes from the
 * arguments: a stored tour id, a new tour (optionally starting at a position), an opened file,
 * a download address or a share link (host key and tour id). The loaded tour is the shared
 * [ToursViewModel]'s tourDetail, which MainActivity and the tour sheets read as well.
 */
class TourDetailBottomSheetFragment : BottomSheetFragment(R.layout.fragment_tour_detail) {

    companion object {
        private const val ARG_TOUR_ID = "ARG_TOUR_ID"
        private const val ARG_NEW_TOUR = "ARG_NEW_TOUR"
        private const val ARG_START_EAST = "ARG_START_EAST"
        private const val ARG_START_NORTH = "ARG_START_NORTH"
        private const val ARG_URI = "ARG_URI"
        private const val ARG_DOWNLOAD_URL = "ARG_DOWNLOAD_URL"
        private const val ARG_SHARE_HOST = "ARG_SHARE_HOST"
        private const val ARG_SHARE_ID = "ARG_SHARE_ID"

        /** Opens the stored tour [tourId]. */
        fun newInstance(tourId: Long) = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(ARG_TOUR_ID to tourId)
        }

        /** Creates a new tour whose first waypoint is [startPosition]. */
        fun newInstance(startPosition: Lv95Coordinate) = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(
                ARG_NEW_TOUR to true,
                ARG_START_EAST to startPosition.east,
                ARG_START_NORTH to startPosition.north,
            )
        }

        /** Creates a new, empty tour. */
        fun forNewTour() = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(ARG_NEW_TOUR to true)
        }

        /** Imports the tour of an opened GPX/KML file. */
        fun forUri(uri: Uri) = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(ARG_URI to uri.toString())
        }

        fun newInstanceFromUri(uri: Uri) = forUri(uri)

        /** Downloads and imports the tour file at [url]. */
        fun newInstanceFromDownloadUrl(url: String) = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(ARG_DOWNLOAD_URL to url)
        }

        /** Loads a shared tour: [host] names the share-link host, [id] the tour there. */
        fun newInstanceFromFile(host: String, id: String) = TourDetailBottomSheetFragment().apply {
            arguments = bundleOf(ARG_SHARE_HOST to host, ARG_SHARE_ID to id)
        }

        val FACTORY = Factory()
    }

    /** Creates the sheet of a stored tour. */
    class Factory {
        fun create(tourId: Long) = newInstance(tourId)
    }

    private val viewModel by activityViewModels<ToursViewModel>()

    private var binding: TourDetailBinding? = null
    private var statistics: TourDetailBinding2? = null

    private var pendingExport: String? = null

    private val exportLauncher = registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
        val content = pendingExport
        pendingExport = null
        if (uri != null && content != null) {
            writeExport(uri, content)
        }
    }

    override fun getBasePeekHeight(): Int? = null

    override fun setSheetHeightRatio(ratio: Float) {}

    override fun getHalfExpandedRatio(): Float = 0.5f

    override fun hasCloseButton() = true

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<View>(R.id.tour_detail_container)!!
        binding = TourDetailBinding.bind(content)
        statistics = TourDetailBinding2.bind(content.findViewById<View>(R.id.tour_detail_statistics)!!)

        view.findViewById<Button>(R.id.tour_detail_type_button)!!.setOnClickListener { onTypeClick() }
        view.findViewById<Button>(R.id.tour_detail_type_info_button)!!.setOnClickListener { onTypeInfoClick() }
        view.findViewById<Button>(R.id.tour_detail_share_button)!!.setOnClickListener { onShareClick() }
        view.findViewById<Button>(R.id.tour_detail_export_button)!!.setOnClickListener { onExportClick() }
        view.findViewById<Button>(R.id.tour_detail_download_button)!!.setOnClickListener { onDownloadClick() }
        view.findViewById<Button>(R.id.tour_detail_story_button)!!.setOnClickListener { onStoryClick() }
        view.findViewById<Button>(R.id.tour_detail_save_button)!!.setOnClickListener { onSaveClick() }
        binding?.sectionTourDetailTags?.tagsAddButton?.setOnClickListener { onTagsClick() }
        view.findViewById<Button>(R.id.tour_detail_undo_button)!!.setOnClickListener { drawingLayer?.undo() }
        view.findViewById<Button>(R.id.tour_detail_redo_button)!!.setOnClickListener { drawingLayer?.redo() }

        viewLifecycleOwner.collectWhenStarted(viewModel.tourDetail) { tour ->
            if (tour != null) {
                showTour(tour)
                if (arguments?.getBoolean(ARG_NEW_TOUR) == true) {
                    startDrawing(tour)
                }
            }
        }
        // Only on first creation: a recreated sheet keeps the tour the view model holds.
        if (savedInstanceState == null) {
            loadTour()
        }
    }

    override fun onResume() {
        super.onResume()
        // Tags are edited in their own screen; they are read again when coming back.
        viewModel.tourDetail.value?.let { loadTags(it.id) }
    }

    override fun onDestroyView() {
        stopDrawing()
        binding = null
        statistics = null
        super.onDestroyView()
    }

    private fun loadTour() {
        val args = arguments ?: return
        viewModel.clearSelectedTour()
        viewLifecycleOwner.lifecycleScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                when {
                    args.containsKey(ARG_TOUR_ID) -> {
                        viewModel.loadTour(args.getLong(ARG_TOUR_ID))
                        true
                    }
                    args.getBoolean(ARG_NEW_TOUR) -> {
                        val start = if (args.containsKey(ARG_START_EAST)) {
                            Lv95Coordinate(args.getDouble(ARG_START_EAST), args.getDouble(ARG_START_NORTH))
                        } else {
                            null
                        }
                        viewModel.createTour(start, drawerViewModel.getSelectedMapTopic())
                        true
                    }
                    args.containsKey(ARG_URI) -> viewModel.importTour(Uri.parse(args.getString(ARG_URI)))
                    args.containsKey(ARG_DOWNLOAD_URL) ->
                        viewModel.downloadTour(Uri.parse(args.getString(ARG_DOWNLOAD_URL))) != null
                    args.containsKey(ARG_SHARE_HOST) ->
                        viewModel.downloadTour(args.getString(ARG_SHARE_HOST)!!, args.getString(ARG_SHARE_ID)!!) != null
                    else -> false
                }
            }
            if (!loaded) {
                Toast.makeText(requireContext(), R.string.tour_detail_load_failed, Toast.LENGTH_LONG).show()
            }
            // Shown again from the back stack, the sheet loads this tour by its id instead of
            // importing, downloading or creating another one.
            viewModel.tourDetail.value?.let { args.putLong(ARG_TOUR_ID, it.id) }
        }
    }

    private fun showTour(tour: TourDetail) {
        val binding = binding ?: return
        val context = requireContext()
        val metric = AppPreferences.getInstance(context).isMetricMode
        val title = requireView().findViewById<EditText>(R.id.tour_detail_title)!!
        if (!title.hasFocus()) {
            title.setText(tour.title)
        }
        val notes = requireView().findViewById<EditText>(R.id.tour_detail_notes)!!
        if (!notes.hasFocus()) {
            notes.setText(tour.notes)
        }
        binding.tourProfileView.setData(tour.distance, tour.elevationProfileValues, tour.waypoints)
        statistics?.apply {
            tourDetailDistance.text = UnitFormatter.formatDistance(context, tour.distance, metric)
            tourDetailDuration.text = UnitFormatter.formatDuration(context, tour.duration)
            tourDetailUp.text = UnitFormatter.formatLength(context, tour.elevationGain, metric)
            tourDetailDown.text = UnitFormatter.formatLength(context, tour.elevationLoss, metric)
            // The speed (km/h) as a multiple of its type's usual speed, as the type sheet's slider shows it.
            val factor = tour.speed / TourDatabase.getTourSpeedSettings(tour.type).initial
            tourDetailSpeedFactor.text = getString(R.string.tour_detail_speed_factor, UnitFormatter.formatFactor(factor.toFloat(), 1))
        }
        // Recorded tours carry their measured speeds (m/s).
        val average = tour.trackedAverageSpeed
        val max = tour.trackedMaxSpeed
        binding.sectionTourDetailsVelocity.root.visibility = if (average != null && max != null) View.VISIBLE else View.GONE
        if (average != null && max != null) {
            binding.sectionTourDetailsVelocity.averageText.text = UnitFormatter.formatSpeedFromMps(context, metric, average.toFloat(), 1)
            binding.sectionTourDetailsVelocity.maxText.text = UnitFormatter.formatSpeedFromMps(context, metric, max.toFloat(), 1)
        }
        binding.tourDetailDrawingInstructions.visibility = if (tour.waypoints.isEmpty()) View.VISIBLE else View.GONE
        loadTags(tour.id)
    }

    private fun loadTags(tourId: Long) {
        val context = context ?: return
        viewLifecycleOwner.lifecycleScope.launch {
            val tags = withContext(Dispatchers.IO) {
                TagDatabaseRepository.getInstance(context).loadTagsForIdentifier(tourId, TagType.TOUR)
            }
            val section = binding?.sectionTourDetailTags ?: return@launch
            section.chipGroup.removeAllViews()
            tags.forEach { tag ->
                section.chipGroup.addView(Chip(section.chipGroup.context).apply { text = tag })
            }
            section.tagsNoTags.visibility = if (tags.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun onSaveClick() {
        val title = requireView().findViewById<EditText>(R.id.tour_detail_title)!!.text.toString().trim()
        val notes = requireView().findViewById<EditText>(R.id.tour_detail_notes)!!.text.toString()
        val drawn = drawingLayer?.getTour()
        val repository = viewModel.tourRepository()
        viewLifecycleOwner.lifecycleScope.launch {
            // The drawn waypoints and route are stored first, then title and notes on top of them.
            if (drawn != null) {
                withContext(Dispatchers.IO) { repository.saveGarroVanTour(drawn) }
            }
            // A blank title keeps the stored one.
            // Read again, so the sheet (and Export's file name) has the saved title.
            viewModel.saveTourDetail(title.ifEmpty { null }, notes) { viewModel.loadTour(it.id) }
        }
    }

    private fun onTypeClick() {
        val tour = viewModel.tourDetail.value ?: return
        TourTypeBottomSheetFragment.newInstance(tour.id).show(parentFragmentManager)
    }

    private fun onTypeInfoClick() {
        val tour = viewModel.tourDetail.value ?: return
        TourTypeInfoBottomSheetFragment.newInstance(tour.id, tour.type).show(parentFragmentManager)
    }

    private fun onTagsClick() {
        val tour = viewModel.tourDetail.value ?: return
        // TagsActivity by name: its TagsFragment restarts MainActivity, which opens this sheet, so the
        // class is not referenced here (same extras as TagsActivity.createIntent).
        startActivity(
            Intent().setClassName(requireContext(), "ch.admin.swisstopo.tags.TagsActivity")
                .putExtra("ARG_ID", tour.id)
                .putExtra("ARG_TAG_TYPE", TagType.TOUR)
        )
    }

    private fun onShareClick() {
        val tour = viewModel.tourDetail.value ?: return
        val format = AppPreferences.getInstance(requireContext()).exportType
        viewLifecycleOwner.lifecycleScope.launch {
            when (val result = viewModel.createShareTourKey(tour.id, format)) {
                is Result.Ok -> showShareKey(result.data)
                is Result.Error ->
                    Toast.makeText(requireContext(), R.string.tour_detail_share_failed, Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showShareKey(key: String) {
        val text = getString(R.string.tour_detail_share_key, key)
        AlertDialog.Builder(requireContext())
            .setMessage(text)
            .setPositiveButton(R.string.tour_detail_share_link) { _, _ ->
                val send = Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, key)
                }
                startActivity(Intent.createChooser(send, null))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }

    private fun onExportClick() {
        val tour = viewModel.tourDetail.value ?: return
        val format = AppPreferences.getInstance(requireContext()).exportType
        viewLifecycleOwner.lifecycleScope.launch {
            val content = viewModel.fetchShareKey(tour.id, format)
            pendingExport = content
            val extension = if (format == ExportFormat.KML) "kml" else "gpx"
            exportLauncher.launch("${tour.title.ifBlank { "tour" }}.$extension")
        }
    }

    private fun writeExport(uri: Uri, content: String) {
        val context = requireContext().applicationContext
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                context.contentResolver.openOutputStream(uri)?.use { it.write(content.toByteArray()) }
            } catch (e: IOException) {
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, e.localizedMessage ?: e.toString(), Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    private fun onDownloadClick() {
        val tour = viewModel.tourDetail.value ?: return
        // The offline sheet by name (same argument as OfflineTourBottomSheetFragment.newInstance), so
        // this sheet builds while that one is still out of the build.
        val fragment = parentFragmentManager.fragmentFactory.instantiate(
            requireContext().classLoader, "ch.admin.swisstopo.offline.OfflineTourBottomSheetFragment"
        ) as BottomSheetFragment
        fragment.arguments = bundleOf("ARG_TOUR_ID" to tour.id)
        fragment.show(parentFragmentManager)
    }

    private fun onStoryClick() {
        val tour = viewModel.tourDetail.value ?: return
        // The story screen by name: its background picker waits for the permission helpers.
        startActivity(
            Intent().setClassName(requireContext(), "ch.admin.swisstopo.smartstory.ShareActivity")
                .putExtra("ARG_TOUR_ID", tour.id)
        )
    }

    private var drawingLayer: GarroVanLayerInterface? = null

    /**
     * Drawing mode of a new tour: the GarroVan layer takes map taps as waypoints and routes between
     * them; each update is shown at once, undo/redo follow the layer, Save stores the drawing.
     */
    private fun startDrawing(tour: TourDetail) {
        if (drawingLayer != null) return
        val context = requireContext()
        val buttons = requireView().findViewById<View>(R.id.tour_detail_drawing_buttons)!!
        val undo = requireView().findViewById<Button>(R.id.tour_detail_undo_button)!!
        val redo = requireView().findViewById<Button>(R.id.tour_detail_redo_button)!!
        buttons.visibility = View.VISIBLE
        drawerViewModel.triggerMapEvent {
            // Without the native library the layer may be missing: drawing then stays off.
            val layer: GarroVanLayerInterface? = GarroVanLayerHelper.addGarroVanLayer(
                this@TourDetailBottomSheetFragment,
                overlayHandler,
                LayerOptions(),
                ElevationProviderHolder.getElevationProvider(context),
                tour.type.toGarroVanTourType(),
                object : TourDrawingCallback(context) {
                    override fun didUpdate(tour: GarroVanTour?, isFinal: Boolean) {
                        tour ?: return
                        viewModel.onGarroVanTourUpdated(tour, isFinal)
                        // Stored as drawn, as the type sheet reads the tour from the store.
                        if (isFinal) viewModel.saveGarroVanTour(tour)
                    }

                    override fun setAllowUndo(allow: Boolean) {
                        undo.post { undo.isEnabled = allow }
                    }

                    override fun setAllowRedo(allow: Boolean) {
                        redo.post { redo.isEnabled = allow }
                    }
                }
            )
            layer?.setTour(tour.toGarroVanTour())
            drawingLayer = layer
        }
    }

    private fun stopDrawing() {
        if (drawingLayer == null) return
        drawingLayer = null
        drawerViewModel.triggerMapEvent {
            GarroVanLayerHelper.removeGarroVanLayer(this@TourDetailBottomSheetFragment, overlayHandler)
        }
    }
}
