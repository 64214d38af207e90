/*
 * Shows a route from a start point to a destination given in the arguments, with one pager page
 * per travel mode: page 0 is public transport and page 1 is walking. Each tab label shows that
 * mode's duration, and a button saves the route as a tour. The destination and the optional
 * summary arguments go to RoutingViewModel; the first device fix from sheetDataViewModel starts
 * the first route. durationsFlow rebuilds the tabs, tourDetailFlow drives the save button, and a
 * "RoutingSelection" fragment result replaces both points and routes again. The binding is only
 * usable between onViewCreated and onDestroyView.
 */
package routing

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.setFragmentResultListener
import androidx.fragment.app.viewModels
import androidx.lifecycle.asFlow
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import app.extensions.formatDuration
import app.extensions.toEpsg4326Coord
import app.storage.TourDatabaseRepository
import app.tour.sections.RoutingSummaryViewState
import app.ui.binding.RoutingBinding
import app.util.collectWhenResumed
import app.util.collectWhenStarted
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.ralmetra.gps.shared.gps.GpsMode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import routing.publictransport.RoutingPoint
import routing.publictransport.RoutingPublicTransportViewModel
import tours.TourDetailBottomSheetFragment
import kotlin.math.min

class RoutingBottomSheetFragment : BottomSheetFragment(R.layout.fragment_routing) {
    /**
     * Set in onViewCreated and cleared in onDestroyView, so getBinding throws outside that window.
     */
    private var binding: RoutingBinding? = null

    private val routingViewModel: RoutingViewModel by viewModels()
    private val tourViewModel: RoutingPublicTransportViewModel by viewModels()

    /**
     * Holds the index of the pager page on screen, updated on every page change.
     */
    private val locationViewModel: TabStateViewModel by viewModels()
    /**
     * Ratio returned as the half-expanded height; starts at 0.6 and is replaced by
     * setSheetHeightRatio.
     */
    private var bottomSheetOffset = 0.6f


    private lateinit var tabAdapter: RoutingPagerAdapter
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Read from the arguments on first access: a missing key throws IllegalArgumentException, and
     * a value of another type throws ClassCastException.
     */
    private val destinationCoordinate: Lv95Coordinate by lazy {
        (arguments?.get(ARG_KEY_DESTINATION_COORDINATE_2056)
            ?: throw IllegalArgumentException("Argument '$ARG_KEY_DESTINATION_COORDINATE_2056' not found")) as Lv95Coordinate
    }

    private val destinationLabel: String by lazy {
        (arguments?.get(ARG_KEY_DESTINATION_LABEL) ?: throw IllegalArgumentException("Argument '$ARG_KEY_DESTINATION_LABEL' not found")) as String
    }

    /**
     * May be null; serves as the fallback durations while durationsFlow has no data.
     */
    private val routingSummary: RoutingSummaryViewState? by lazy {
        arguments?.getParcelable(ARG_KEY_ROUTING_SUMMARY)
    }

    /**
     * Stays true until the first durations emission picks a tab, so later emissions keep the tab
     * the user chose.
     */
    private var initialTabSelection: Boolean = true

    /**
     * Takes the smaller of the collapsed dimension and bottomInsetPx, or 0 without a context; with
     * a 200 px dimension and a 136 px inset the peek is 136 px.
     */
    override fun getBasePeekHeight() = context?.resources?.getDimensionPixelSize(
        R.dimen.bottom_sheet_max_height_collapsed
    )?.let { min(bottomInsetPx, it) } ?: 0

    override fun getHalfExpandedRatio(): Float = bottomSheetOffset

    override fun setSheetHeightRatio(ratio: Float) {
        bottomSheetOffset = ratio
    }

    /**
     * Sums the tab layout height and the drag indicator's height with its top and bottom margins;
     * a missing view adds 0. For example, 120 + 8 + 4 + 4 = 136. Views not yet laid out report a
     * height of 0.
     */
    private val bottomInsetPx: Int
        get() {
            val totalHeight = (binding?.routingTabLayout?.height ?: 0) + (
                    findView<ImageView>(
                        R.id.bottom_sheet_drag_indicator
                    )
                        ?.let { view ->
                            view.height + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0) + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0)
                        } ?: 0
                    )
            return totalHeight
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stays null when routing_main is absent, and later getBinding calls then throw.
        binding = view.findViewById<View>(R.id.routing_main)?.let { RoutingBinding.bind(it) }

        // The shown page: the public-transport overview (page 0) draws its connections on the map.
        binding?.viewPager?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                locationViewModel.setState(position)
            }
        })

        routingViewModel.showSummary(routingSummary)
        routingViewModel.setDestinationIfEmpty(destinationCoordinate, destinationLabel)
        viewLifecycleOwner.lifecycleScope.launch {
            // When the view model has already asked for a route's durations, for example after the
            // view is recreated, the location is not awaited and the route is not requested again.
            if (routingViewModel.lastRoute == null) {
                // Suspends until the first non-null location; the coroutine is cancelled with the
                // view lifecycle.
                val location = sheetDataViewModel.currentLocation.asFlow().filterNotNull().first()
                routingViewModel.routeToCoordinate(location, destinationCoordinate)
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Routing from the current location makes the map follow GPS; a custom start point
            // switches it to standard mode.
            routingViewModel.startPointFlow.collect { startPoint ->
                when (startPoint) {
                    is RoutingPoint.CurrentLocation -> sheetDataViewModel.setGpsMode(GpsMode.FOLLOW)
                    is RoutingPoint.Custom -> sheetDataViewModel.setGpsMode(GpsMode.STANDARD)
                }
            }
        }
        setupTabs()
        setupBottomButtons()
    }

    /**
     * Throws NullPointerException before onViewCreated or after onDestroyView.
     */
    fun getBinding(): RoutingBinding = binding!!
    /**
     * JvmName gives the JVM method a name apart from the accessor generated for the delegated
     * property of the same name.
     */
    @JvmName("sheetDestinationCoordinate")
    fun getDestinationCoordinate(): Lv95Coordinate = destinationCoordinate
    @JvmName("sheetDestinationLabel")
    fun getDestinationLabel() = destinationLabel
    override fun hasCloseButton() = true
    @JvmName("sheetLocationViewModel")
    fun getLocationViewModel(): TabStateViewModel = locationViewModel
    @JvmName("sheetTourViewModel")
    fun getTourViewModel() = tourViewModel
    @JvmName("sheetRoutingSummary")
    fun getRoutingSummary() = routingSummary
    @JvmName("sheetRoutingViewModel")
    private fun getRoutingViewModel() = routingViewModel

    /**
     * Works in two passes. First it measures every tab's custom view unconstrained and keeps the
     * widest, then it sets that width on each one. Widths 80 and 120 both become 120. Tabs without
     * a custom view are skipped, and the cast requires LinearLayout parameters.
     */
    fun equalizeTabWidths(tabLayout: TabLayout) {
        val tabStrip = tabLayout
        var maxWidth = 0

        for (i in 0 until tabStrip.tabCount) {
            val tabView = tabStrip.getTabAt(i)?.customView

            tabView?.measure(
                View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED
            )

            val measuredWidth = tabView?.measuredWidth
            if (measuredWidth != null && measuredWidth > maxWidth) {
                maxWidth = measuredWidth
            }
        }

        for (i in 0 until tabStrip.tabCount) {
            val tab = tabStrip.getTabAt(i)
            val view = tab?.customView

            view?.let {
                val params = it.layoutParams as LinearLayout.LayoutParams
                params.width = maxWidth
                it.layoutParams = params
            }
        }
    }

    /**
     * The button is inflated and added once, and the layout is only visible while a tour exists.
     * The listener is rebound on every emission, so a click saves the latest tour, and a null tour
     * removes it.
     */
    fun setupBottomButtons() {
        val tourButton =
            layoutInflater.inflate(R.layout.section_routing_save_tour, bottomButtonLayout, false) as FloatingActionButton
        bottomButtonLayout.addView(tourButton)

        viewLifecycleOwner.collectWhenStarted(routingViewModel.tourDetailFlow) { tour ->
            val showTour = tour != null
            bottomButtonLayout.isVisible = showTour
            tourButton.setOnClickListener(if (showTour) View.OnClickListener { view ->
                onSaveClicked(tour, view)
            } else null)
        }
    }

    /**
     * The database work runs on the IO dispatcher in the fragment's scope, not the view's. The
     * sheet is then hidden and the detail sheet opened with the new id on the main thread.
     */
    private fun onSaveClicked(tour: TourDetail?, view: View) {
        if (tour == null) return

        lifecycleScope.launch(Dispatchers.IO) {
            val db = TourDatabaseRepository.getInstance(view.context)
            val id =
                db.createTour(getString(R.string.new_tour), tour, MapTopic.ALLGEMEIN)
            // The route carries no time or speed: the store gives the tour its type's speed and
            // computes its figures from the route, as for an imported tour.
            db.database.setTourType(id, tour.type)
            withContext(Dispatchers.Main) {
                hideSheet()
                TourDetailBottomSheetFragment.newInstance(id).show(parentFragmentManager)
            }
        }
    }

    companion object {
        /**
         * Bundles the destination, its label and the summary, which may be null; the lazy
         * properties read them back.
         */
        fun newInstance(lv95Coordinate: Lv95Coordinate, destinationLabel: String, routingSummary: RoutingSummaryViewState?) = RoutingBottomSheetFragment().apply {
            arguments = bundleOf(
                ARG_KEY_DESTINATION_COORDINATE_2056 to lv95Coordinate,
                ARG_KEY_DESTINATION_LABEL to destinationLabel,
                ARG_KEY_ROUTING_SUMMARY to routingSummary
            )
        }
        private const val ARG_KEY_DESTINATION_COORDINATE_2056 = "DestinationCoordinate2056"
        private const val ARG_KEY_ROUTING_SUMMARY = "ARG_KEY_ROUTING_SUMMARY"
        private const val ARG_KEY_DESTINATION_LABEL = "ARG_KEY_DESTINATION_LABEL"
    }

    private fun setupTabs() {
        val binding = getBinding()
        tabAdapter = RoutingPagerAdapter(this)
        binding.viewPager.adapter = tabAdapter
        // Pages change only through the tabs or setCurrentItem, never by swiping.
        binding.viewPager.isUserInputEnabled = false
        // The sheet follows the first nested scrolling view it finds: the shown page's list, not the pager's own.
        binding.viewPager.getChildAt(0).isNestedScrollingEnabled = false
        // Every emission rebuilds all tabs, so their labels follow the latest durations.
        viewLifecycleOwner.collectWhenResumed(routingViewModel.durationsFlow) { durations ->
            val step: RoutingSummaryViewState? = routingSummary
            // Fresh data wins; before any arrives, the summary from the arguments fills the tabs.
            val viewState: RoutingSummaryViewState? = durations.getDataOrNull() ?: step

            // A missing walking time counts as Long.MAX_VALUE and is never shorter. Walking 900 s
            // against transit 1200 s gives true, and with no view state the result is false.
            fun foot() =
                viewState?.let { state ->
                    val walkingIsShorter = (state.walking ?: Long.MAX_VALUE) < state.publicTransport
                    walkingIsShorter
                } ?: false

            // The summary's durations are seconds; formatDuration takes milliseconds.
            fun footText() = viewState?.walking?.times(1000)
            fun transitText() = viewState?.publicTransport?.times(1000)

            val binding = getBinding()
            // Tab 1 shows the walking route, every other tab public transport.
            tabMediator?.detach()
            tabMediator = TabLayoutMediator(
                binding.routingTabLayout,
                binding.viewPager
            ) { tab, position ->
                val view = LayoutInflater.from(requireContext())
                    .inflate(R.layout.tab_item_routing, null)

                val titleView = view.requireViewById<TextView>(R.id.routing_tab_text)
                val iconView = view.requireViewById<ImageView>(R.id.routing_tab_icon)
                val iconRes = if (position == 1) R.drawable.ic_wandern_frame_1 else R.drawable.ic_train
                iconView.setImageResource(iconRes)
                titleView.text = when (position) {
                    // A missing walking duration leaves the label null, while the transit label
                    // falls back to an empty string.
                    1 -> footText()?.formatDuration()
                    else -> transitText()?.formatDuration() ?: ""
                }
                tab.customView = view
            }.apply { attach() }


            // The walking tab leads only when walking is strictly shorter; ties go to public
            // transport.
            val primaryIndex = if (foot()) 1 else 0
            // Only the first emission moves the pager, without animation.
            if (initialTabSelection) {
                binding.viewPager.setCurrentItem(primaryIndex, false)
                initialTabSelection = false
            }

            // Runs after attach, which creates the tabs and their custom views.
            equalizeTabWidths(getBinding().routingTabLayout)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing coordinate in the result stands for the current location; a missing label
        // becomes an empty string.
        setFragmentResultListener("RoutingSelection") { _, bundle ->
            val startCoord = bundle.getParcelable<Lv95Coordinate>("startCoord")
            val startLabel = bundle.getString("startLabel")
            val destCoord = bundle.getParcelable<Lv95Coordinate>("destCoord")
            val destLabel = bundle.getString("destLabel")

            val start = if (startCoord != null) {
                RoutingPoint.Custom(startCoord, startLabel.orEmpty())
            } else RoutingPoint.CurrentLocation
            val dest = if (destCoord != null) {
                RoutingPoint.Custom(destCoord, destLabel.orEmpty())
            } else RoutingPoint.CurrentLocation

            routingViewModel.setStartPoint(start)
            routingViewModel.setDestination(dest)

            // The public-transport search is reset whenever the points change, as in onResume.
            tourViewModel.resetSearch()

            lifecycleScope.launch {
                // The device location is only awaited when one of the points refers to it.
                val location = if (start !is RoutingPoint.CurrentLocation && dest !is RoutingPoint.CurrentLocation) {
                    null
                } else {
                    sheetDataViewModel.currentLocation.asFlow().filterNotNull().first()
                }

                // A custom start point is converted from LV95 to EPSG:4326, with y as latitude and
                // x as longitude. The current location was awaited above, so the return only
                // guards a null.
                val startLocation = when (start) {
                    is RoutingPoint.CurrentLocation -> location ?: return@launch
                    is RoutingPoint.Custom -> startCoord!!.toEpsg4326Coord().let { coord ->
                        Location("custom").apply {
                            latitude = coord.y
                            longitude = coord.x
                        }
                    }
                }
                // The current location as destination is the fix itself.
                if (destCoord == null) routingViewModel.refreshAllDurations(startLocation, location!!)
                else routingViewModel.routeToCoordinate(startLocation, destCoord)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Resets the public-transport search each time the sheet comes back to the foreground.
        if (isResumed) {
            tourViewModel.resetSearch()
        }
    }

    /**
     * Drops the view references so the mediator and binding do not outlive the view; a later
     * onViewCreated creates new ones.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        tabMediator = null
        binding = null
    }
}
