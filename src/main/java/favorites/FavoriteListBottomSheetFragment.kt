/*
 * Keeps the favourites list in step with the view model's locations flow and turns the user's
 * actions into view-model calls. The actions sheet posts its choice as a fragment result on this
 * sheet's child fragment manager. That result launches a document picker or creator, whose
 * callback then imports or exports through the view model. Imports from the picker and from the
 * launch arguments both run through importFrom, which works on the IO dispatcher and reports the
 * outcome with a toast.
 */
package favorites

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import app.location2.LocationDetailBottomSheetFragment
import app.storage.AppPreferences
import app.storage.ExportFormat
import app.util.collectWhenStarted
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.Location
import ch.admin.swisstopo.common.BottomSheetFragment
import importer.ImportFileType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import swipe.SwipeCallback

/**
 * The list of favourite places: tap opens the place's detail sheet, a swipe to the start removes
 * the favourite, the actions button offers import and export (FavoritesActionsBottomSheet). Opened
 * with [importLauncher], the sheet imports the given file once when it is first shown.
 */
class FavoriteListBottomSheetFragment : BottomSheetFragment(R.layout.fragment_favorite_list),
    FavoritesAdapter.OnFavoriteClickListener {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for
     * FavoritesViewModel gets this same instance, and it outlives this sheet's view.
     */
    private val viewModel by activityViewModels<FavoritesViewModel>()

    /**
     * Built when the fragment is constructed with this fragment as its listener, so row taps
     * arrive in onFavoriteClick.
     */
    private val adapter = FavoritesAdapter(this)

    /**
     * Stays 0.5 until the sheet container calls setSheetHeightRatio.
     */
    private var halfExpandedRatio = 0.5f

    private val importDocument =
        registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
            // No pick (back pressed) imports nothing. The format comes from the file, else the
            // export setting.
            uri ?: return@registerForActivityResult
            // fromUri returning null, for example for a file whose format it cannot tell, falls
            // back to the format chosen for export.
            val format = ExportFormat.fromUri(requireContext(), uri)
                ?: AppPreferences.getInstance(requireContext()).exportType
            importFrom(uri, format)
        }

    private val exportDocument =
        registerForActivityResult(ActivityResultContracts.CreateDocument("*/*")) { uri ->
            uri ?: return@registerForActivityResult
            // Exports in the current preference format, the same one whose extension was put on
            // the suggested file name.
            viewModel.exportFavorites(uri, AppPreferences.getInstance(requireContext()).exportType)
        }

    override fun hasCloseButton(): Boolean = true

    override fun getHalfExpandedRatio(): Float = halfExpandedRatio

    override fun setSheetHeightRatio(ratio: Float) {
        halfExpandedRatio = ratio
    }

    override fun getBasePeekHeight(): Int? =
        context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_default_height_collapsed)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = view.findViewById<RecyclerView>(R.id.favorite_list_recycler_view)!!
        recyclerView.adapter = adapter
        // SwipeCallback gets this fragment and the list; a swipe to the start leads to
        // onSwipedStart with the row's adapter position.
        ItemTouchHelper(SwipeCallback(this, recyclerView)).attachToRecyclerView(recyclerView)

        // An empty list shows the one row that explains how to add a favourite.
        viewLifecycleOwner.collectWhenStarted(viewModel.locations) { locations ->
            val items = if (locations.isEmpty()) {
                listOf(EmptyFavoritesItem(showInstructions = true))
            } else {
                locations.map { FavoriteLocationItem(it) }
            }
            adapter.submitItems(items)
        }

        view.findViewById<ImageButton>(R.id.favorite_list_actions_button)!!.setOnClickListener {
            FavoritesActionsBottomSheet.newInstance()
                .show(childFragmentManager, FavoritesActionsBottomSheet.TAG)
        }
        // Bound to the view lifecycle, so results that arrive while no view exists are not
        // handled; a result with neither flag set does nothing.
        childFragmentManager.setFragmentResultListener(FAVORITES_ACTION, viewLifecycleOwner) { _, result ->
            when {
                // Any MIME type may be picked; the format is worked out afterwards from the file
                // itself.
                result.getBoolean(FAVORITES_IMPORT) -> importDocument.launch(arrayOf("*/*"))
                result.getBoolean(FAVORITES_EXPORT) -> {
                    val format = AppPreferences.getInstance(requireContext()).exportType
                    // The suggested name is the localized base name plus the format's extension,
                    // for example "<name>.kml" for a format whose extension is "kml".
                    exportDocument.launch(getString(R.string.favorites_export_file_name) + "." + format.extension)
                }
            }
        }

        // The file handed over by importLauncher is imported once, not again after recreation.
        if (savedInstanceState == null) {
            val args = arguments
            // API 33 added the typed getParcelable; older levels only have the untyped, now
            // deprecated call.
            val uri = if (Build.VERSION.SDK_INT >= 33) {
                args?.getParcelable(ARG_IMPORT_URI, Uri::class.java)
            } else {
                @Suppress("DEPRECATION")
                args?.getParcelable(ARG_IMPORT_URI)
            }
            // valueOf reads back the enum name that importLauncher stored and throws on any name
            // that ExportFormat does not have.
            val format = args?.getString(ARG_IMPORT_FORMAT)?.let { ExportFormat.valueOf(it) }
            // Both values are needed; a sheet made by newInstance has no arguments and imports
            // nothing.
            if (uri != null && format != null) {
                importFrom(uri, format)
            }
        }
    }

    private fun importFrom(uri: Uri, format: ExportFormat) {
        // The application context is taken before the coroutine starts, so the toast does not
        // depend on the fragment still being attached.
        val context = requireContext().applicationContext
        viewLifecycleOwner.lifecycleScope.launch {
            // The coroutine runs in the view's lifecycle scope and is cancelled with the view. Any
            // exception from the import counts as a failure, the same as a false result.
            val imported = withContext(Dispatchers.IO) {
                try {
                    viewModel.importFavorites(uri, format)
                } catch (e: Exception) {
                    false
                }
            }
            val message = if (imported) R.string.favorites_import_success else R.string.favorites_import_failed
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The stored row is converted to the network location model that the detail sheet takes. The
     * detail sheet goes on the parent fragment manager, so it becomes a sibling of this sheet, not
     * a child.
     */
    override fun onFavoriteClick(location: Location) {
        val detailLocation = ch.admin.swisstopo.net.model.location.Location.fromDatabase(location)
        LocationDetailBottomSheetFragment.newInstance(detailLocation).show(parentFragmentManager)
    }

    override fun onSwipedStart(adapterPosition: Int) {
        // Only favourite rows are removed; the list reloads once the favourite is gone.
        val item = adapter.getItem(adapterPosition) as? FavoriteLocationItem ?: return
        viewModel.removeLocationFavorite(item.location)
    }

    companion object {
        private const val ARG_IMPORT_URI = "ARG_IMPORT_URI"
        private const val ARG_IMPORT_FORMAT = "ARG_IMPORT_FORMAT"

        /**
         * Request key that the actions sheet has to use for its result on this sheet's child
         * fragment manager.
         */
        private const val FAVORITES_ACTION = "favorites_action"
        /**
         * Boolean flags inside that result; import is checked before export.
         */
        private const val FAVORITES_IMPORT = "favorites_import"
        private const val FAVORITES_EXPORT = "favorites_export"

        fun newInstance(): FavoriteListBottomSheetFragment = FavoriteListBottomSheetFragment()

        /**
         * The list sheet that imports the places of an opened file ([uri], of type [fileType]).
         */
        fun importLauncher(uri: Uri, fileType: ImportFileType): FavoriteListBottomSheetFragment =
            FavoriteListBottomSheetFragment().apply {
                // The format is stored by its enum name, because valueOf in onViewCreated expects
                // exactly that name.
                arguments = bundleOf(
                    ARG_IMPORT_URI to uri,
                    ARG_IMPORT_FORMAT to fileType.format.name
                )
            }
    }
}
