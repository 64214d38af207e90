/*
 * Shows a bottom sheet for measuring between two map points and connects it to a map overlay. On
 * view creation it wires up the follow-mode icon and location updates, then registers an overlay
 * inside a map event. The overlay's callbacks supply label textures and report point changes back
 * into MeasuringViewModel, which keeps them across recreation. The handler field stays null until
 * that event runs, so location updates and icon clicks before then do nothing. The remaining
 * overrides size the sheet from the layout of the stats group.
 */
package app.measuring

import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.viewModels
import app.extensions.formatLv95
import app.extensions.formatWgs84
import app.storage.AppPreferences
import app.util.collectWhenStarted
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.CoordinateSystemHelper
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.SwisstopoOpenglShaderFactory
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Wgs84Coordinate
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.map.TextureHolder
import ch.admin.swisstopo.app.shared.legacy.ubmapengine.util.BitmapTextureHolder
import ch.admin.swisstopo.app.shared.map.MessenOverlayCallbacks
import ch.admin.swisstopo.app.shared.map.MessenOverlayHandler
import ch.admin.swisstopo.common.BottomSheetFragment
import kotlin.math.roundToInt
import settings.CoordinateSystem

class MeasuringBottomSheetFragment : BottomSheetFragment(R.layout.fragment_measuring_sheet) {

    private val viewModel: MeasuringViewModel by viewModels()

    private val followModeAllowed = true

    /**
     * Interacts with the measuring overlay on the map.
     * Only set once the map is ready.
     */
    private var overlayHandler: MessenOverlayHandler? = null

    private lateinit var pointALabelView: TextView
    private lateinit var pointBLabelView: TextView
    private lateinit var locationImageView: ImageView
    /**
     * Last ratio passed to setSheetHeightRatio, which is returned as the half-expanded ratio; it
     * is 1f until the first call.
     */
    private var sheetOffset: Float = 1f

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pointALabelView = findView(R.id.measuring_stat_a)
        pointBLabelView = findView(R.id.measuring_stat_b)
        locationImageView = findView(R.id.measuring_location_icon)

        // Swaps the icon for each emitted follow-mode value, including the value restored from
        // saved state.
        viewLifecycleOwner.collectWhenStarted(viewModel.followModeActive) { isFollowModeActive ->
            locationImageView.setImageResource(
                if (isFollowModeActive) R.drawable.ic_measuring_loc_on else R.drawable.ic_measuring_loc_off
            )
        }

        locationImageView.setOnClickListener {
            // Requests follow mode with no fixed point; nothing happens until the overlay handler
            // has been stored.
            overlayHandler?.setMode(true, null)
        }

        // Locations arrive as WGS84 and are converted because the overlay takes Lv95Coordinate;
        // updates that arrive before registration are lost, which is why initMapOverlay also
        // pushes the last known value.
        sheetDataViewModel.location.observe(viewLifecycleOwner) { location ->
            val lv95 = CoordinateSystemHelper.wgs84ToLv95(
                Wgs84Coordinate(location.latitude, location.longitude)
            )

            // Pass each new location to the overlay
            overlayHandler?.setCurrentLocation(lv95)
        }

        // A non-null bundle means the fragment is being recreated, so the arguments are not
        // applied again and the state restored into MeasuringViewModel wins.
        initMapOverlay(savedInstanceState != null)
    }

    override val hasCloseButton: Boolean
        get() = followModeAllowed

    override fun isMarginsPreserved() = true

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)

        // Combined inset of the navigation and status bars; only its bottom value is used below.
        val insets =
            windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() or WindowInsetsCompat.Type.statusBars())
        val locationStatsGroup: LinearLayout? =
            view?.findViewById(R.id.measuring_location_stats_group)
        // Only the bottom padding changes, keeping the stats above the system bar;
        // getBasePeekHeight subtracts this padding again.
        locationStatsGroup?.setPadding(
            locationStatsGroup.paddingLeft,
            locationStatsGroup.paddingTop,
            locationStatsGroup.paddingRight,
            insets.bottom
        )
    }

    override fun setSheetHeightRatio(sheetHeight: Float) {
        sheetOffset = sheetHeight
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Removal goes through the event receiver's overlayHandler, the same object initMapOverlay
        // adds the overlay to, not through this fragment's field.
        drawerViewModel.triggerMapEvent {
            this.overlayHandler.removeMessenOverlay()
        }
    }

    override fun getBasePeekHeight(): Int? {
        // Peek height ends at the stats content: the group's bottom plus two large spacings minus
        // its inset padding. For example, bottom 300, spacing 16 and padding 48 give 300 + 32 - 48
        // = 284 px. Returns 0 if the group is not found.
        val view = findView<ViewGroup>(R.id.measuring_location_stats_group) ?: return 0

        return (view.bottom
                + resources.getDimension(R.dimen.spacing_large) * 2
                - view.paddingBottom
                ).roundToInt()
    }

    override fun getMaxSlideRatio(): Float {
        val view = findView<ViewGroup>(R.id.measuring_location_stats_group) ?: return 1f
        val parent = this.view?.parent as? View ?: return 1f

        // Fraction of the parent's height the sheet may take. For example, a bottom of 300 plus 32
        // over a 1000 px parent gives 0.332. Unlike the peek height, the padding is not subtracted
        // here.
        return (view.bottom + resources.getDimension(R.dimen.spacing_large) * 2f) / parent.height
    }

    override fun getDefaultSheetState(): Int = 3

    override fun getHalfExpandedRatio(): Float {
        return sheetOffset
    }

    /**
     * Initialize the MapView for the measuring feature.
     *
     * @param skipUpdates if true, nothing is updated from the bundle.
     */
    private fun initMapOverlay(skipUpdates: Boolean) {
        drawerViewModel.triggerMapEvent {
            // Overwrite possible state from the arguments
            if (!skipUpdates) {
                // Get follow mode from the arguments and overwrite current state
                // only if location is enabled
                val isFollowModeActive = arguments?.getBoolean(ARG_KEY_FOLLOW_ACTIVE) == true &&
                        sheetDataViewModel.locationEnabled
                viewModel.setFollowModeActive(isFollowModeActive)

                // Set the arguments' location as point A/B depending on the follow mode state
                val targetLocation = arguments?.getSerializable(ARG_KEY_TARGET_LOCATION) as? Lv95Coordinate
                // In follow mode the target becomes point B; otherwise it becomes point A and any
                // earlier point B is cleared. For example, follow off with target T leaves A = T
                // and B = null, which later leads to setMode(false, T). With no target, the points
                // are left untouched.
                if (targetLocation != null) {
                    if (isFollowModeActive) {
                        viewModel.pointB = targetLocation
                    } else {
                        viewModel.pointA = targetLocation
                        viewModel.pointB = null
                    }
                }
            }

            // These are read after the overwrite above, so they hold either the fresh arguments or
            // the restored saved state.
            val pointA = viewModel.pointA
            val pointB = viewModel.pointB
            val isFollowModeActive = viewModel.followModeActive.value

            val handler = this.overlayHandler.addMessenOverly(object :
                MessenOverlayCallbacks() {

                // A single transparent 1x1 ARGB texture, created on first use and shared by every
                // fallback below.
                private val emptyTexture = lazy { createEmptyBitmapHolder() }

                private fun createEmptyBitmapHolder(): BitmapTextureHolder =
                    BitmapTextureHolder(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))

                private fun getEmptyTexture() = emptyTexture.value

                override fun legLabelImage(text: String): TextureHolder {
                    // Empty text, including the empty string that legLabelText returns without a
                    // context, yields the blank texture instead of a rendered label.
                    return if (text.isEmpty()) {
                        getEmptyTexture()
                    } else {
                        // The context is null once the fragment is detached; in that case the
                        // blank texture still hands the overlay a non-null TextureHolder.
                        this@MeasuringBottomSheetFragment.context?.let {
                            MeasuringLabels.createLegLabelImage(it, text)
                        } ?: getEmptyTexture()
                    }
                }

                override fun legLabelText(
                    distance: Float,
                    pointA: Lv95Coordinate,
                    pointB: Lv95Coordinate
                ): String {
                    return this@MeasuringBottomSheetFragment.context?.let {
                        MeasuringLabels.createLegLabelText(it, distance, pointA, pointB)
                    } ?: ""
                }

                override fun pointAImage(): TextureHolder {
                    return this@MeasuringBottomSheetFragment.context?.let {
                        MeasuringLabels.createPointImage(it, MeasuringLabels.PointType.A)
                    } ?: getEmptyTexture()
                }

                override fun pointBImage(): TextureHolder {
                    return this@MeasuringBottomSheetFragment.context?.let {
                        MeasuringLabels.createPointImage(it, MeasuringLabels.PointType.B)
                    } ?: getEmptyTexture()
                }

                override fun pointsChanged(
                    pointA: Lv95Coordinate,
                    pointB: Lv95Coordinate,
                    measureFromCurrentLocation: Boolean
                ) {
                    // Copies the overlay's points and mode into saved state, so they survive
                    // recreation and drive the follow-mode icon collector.
                    viewModel.pointA = pointA
                    viewModel.pointB = pointB
                    viewModel.setFollowModeActive(measureFromCurrentLocation)

                    // post runs the TextView update on the UI thread; if the view is already gone,
                    // the labels are skipped.
                    this@MeasuringBottomSheetFragment.view?.post { updatePointLabels(pointA, pointB) }
                }
            }, SwisstopoOpenglShaderFactory.createOpengl()!!)

            // Send last known location to the overlay
            sheetDataViewModel.location.value?.let {
                // Pushes the last known location right away, because the observer in onViewCreated
                // cannot reach the overlay until the handler is stored.
                val lv95 = CoordinateSystemHelper.wgs84ToLv95(
                    Wgs84Coordinate(it.latitude, it.longitude)
                )
                handler.setCurrentLocation(lv95)
            }

            // A restore with both points places them again exactly, dropping point A in follow
            // mode. Otherwise setMode gets the single relevant point: B in follow mode, A without
            // it.
            if (skipUpdates && pointA != null && pointB != null) {
                handler.setLocations(
                    if (isFollowModeActive) null else pointA,
                    pointB
                )
            } else {
                handler.setMode(
                    isFollowModeActive,
                    if (isFollowModeActive) pointB else pointA
                )
            }

            // Stored last, so the click listener and the location observer only ever reach a fully
            // set up overlay.
            this@MeasuringBottomSheetFragment.overlayHandler = handler
        }
    }

    /**
     * Updates the labels of point A and B.
     *
     * @param pointA The location of point A to be displayed or null to remove it
     * @param pointB The location of point B to be displayed or null to remove it
     */
    private fun updatePointLabels(pointA: Lv95Coordinate?, pointB: Lv95Coordinate?) {
        // Leaves the labels unchanged when the fragment is detached.
        val context = this@MeasuringBottomSheetFragment.context ?: return
        val preferences = AppPreferences.getInstance(context)
        // The preference is read on every call, so a changed coordinate system appears at the next
        // point change.
        val isLv95 = preferences.coordinateSystem == CoordinateSystem.LV95

        // A null point yields null text, which clears the label; WGS84 display first converts the
        // LV95 point.
        pointALabelView.text = pointA?.let {
            if (isLv95) it.formatLv95() else CoordinateSystemHelper.lv95ToWgs84(it).formatWgs84()
        }
        pointBLabelView.text = pointB?.let {
            if (isLv95) it.formatLv95() else CoordinateSystemHelper.lv95ToWgs84(it).formatWgs84()
        }
    }

    companion object {
        /**
         * canonicalName can be null, hence the nullable type.
         */
        val TAG: String? = MeasuringBottomSheetFragment::class.java.canonicalName
        private const val ARG_KEY_FOLLOW_ACTIVE = "ARG_KEY_FOLLOW_ACTIVE"
        private const val ARG_KEY_TARGET_LOCATION = "ARG_KEY_TARGET_LOCATION"

        /**
         * Creates a new instance of the measuring bottom sheet.
         * @param followModeActive indicates if follow mode should be active
         * @param targetLocation location where the measuring tool should be opened at.
         */
        fun newInstance(
            followModeActive: Boolean,
            targetLocation: Lv95Coordinate? = null
        ): MeasuringBottomSheetFragment {
            // These arguments are read only in initMapOverlay, and only when there is no saved
            // state.
            return MeasuringBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    putBoolean(ARG_KEY_FOLLOW_ACTIVE, followModeActive)
                    // An absent target is simply not stored, so the later lookup returns null and
                    // no point is overwritten.
                    targetLocation?.let {
                        putSerializable(ARG_KEY_TARGET_LOCATION, it)
                    }
                }
            }
        }
    }
}
