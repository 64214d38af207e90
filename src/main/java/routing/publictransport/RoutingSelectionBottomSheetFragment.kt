/*
 * Shows a bottom sheet where the user picks a start and a destination for a route, from typed
 * search results, the current position or a swap action. The fragment reads the initial endpoints
 * from its arguments and hands them to the selection view model. It then hosts a Compose screen
 * that reads the selection flows and the search view model's result and loading flows. Field
 * edits, focus changes and taps flow back into the two view models. Selection events are collected
 * while the view is started. The close-button offset and the bottom window inset are measured in
 * the view layer and pushed into the composition through two state flows.
 */
package routing.publictransport

import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import ch.admin.swisstopo.common.BottomSheetFragment
import ch.admin.swisstopo.R
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import app.extensions.formatForCoordinateSystem
import app.extensions.toEpsg4326Coord
import app.mapping.iconId
import app.extensions.toCoord
import app.storage.AppPreferences
import app.theme.SwisstopoColors
import app.theme.SwisstopoTheme
import app.theme.SwisstopoTypography
import app.util2.UnitFormatter
import app.ui.binding.ComposeRootBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import home.SearchResult
import home.getPoiIcon
import home.SearchViewModel
import kotlin.math.max

class RoutingSelectionBottomSheetFragment : BottomSheetFragment(
    contentLayoutRes = R.layout.fragment_compose_view,
) {

    private var _binding: ComposeRootBinding? = null
    /**
     * Throws if read before onViewCreated assigns the binding or after onDestroyView clears it, so
     * it may only be used while the view exists.
     */
    private val binding get() = _binding!!
    /**
     * Constant true, so hasCloseButton always reports a close button for this sheet.
     */
    private val showCloseButton = true
    /**
     * Fraction of the screen used for the half-expanded state; it starts at 0.7, the base class
     * may overwrite it through setSheetHeightRatio, and getHalfExpandedRatio reads it back.
     */
    private var sheetHeight: Float = 0.7f

    /**
     * Both view models are scoped to this fragment through viewModels(), so they survive
     * configuration changes but are not shared with other fragments.
     */
    private val routeViewModel: SearchViewModel by viewModels()
    internal val selectionViewModel: RoutingSelectionViewModel by viewModels()

    /**
     * The four lazy readers use the same bundle keys that newInstance writes; each yields null
     * when arguments are absent or the key holds null.
     */
    private val startCoord: Lv95Coordinate? by lazy { arguments?.getParcelable<Lv95Coordinate>("startCoord") }
    private val startLabel: String? by lazy { arguments?.getString("startLabel") }
    private val destCoord: Lv95Coordinate? by lazy { arguments?.getParcelable<Lv95Coordinate>("destCoord") }
    private val destLabel: String? by lazy { arguments?.getString("destLabel") }

    /**
     * Bottom inset in pixels, written by onWindowInsetsApplied and collected by the composition to
     * size the trailing spacer of the result list.
     */
    private val bottomInset = MutableStateFlow(0)
    /**
     * Pixel height reserved at the top of the screen; it stays 0 until the first layout pass
     * measures the close button.
     */
    internal val closeButtonOffset = MutableStateFlow(0)

    override fun getBasePeekHeight(): Int? {
        // Falls back to 0 when the fragment is not attached and has no context.
        return context?.resources?.getDimensionPixelSize(R.dimen.bottom_sheet_max_height_collapsed) ?: 0
    }

    override fun getDefaultSheetState(): Int {
        // The sheet opens fully expanded rather than at the peek height or the half-expanded
        // ratio.
        return BottomSheetBehavior.STATE_EXPANDED
    }

    override fun getHalfExpandedRatio(): Float {
        return sheetHeight
    }

    override fun setSheetHeightRatio(ratio: Float) {
        this.sheetHeight = ratio
    }

    override fun hasCloseButton(): Boolean {
        return showCloseButton
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        // Push the content below the close button once the sheet has been laid out
        view.doOnLayout {
            val closeButton: View? = view.findViewById(R.id.bottom_sheet_close_button)
            val contentHolderLayout: View? = view.findViewById(R.id.bottom_sheet_content_holder_layout)

            if (closeButton != null && contentHolderLayout != null) {
                // Distance from the top of the content holder to the bottom of the close button,
                // e.g. bottom 120 px and top 40 px gives 80 px; when the button ends above the
                // content top, the negative result is clamped to 0.
                closeButtonOffset.value = max(0, closeButton.bottom - contentHolderLayout.top)
            }
        }

        // Read once at view creation; the composition keeps this value and passes it to every
        // search request.
        val language = getString(R.string.language_key)
        // The location is a one-time snapshot, so later position updates do not reach the GPS row,
        // the swap action or the search requests of this view.
        val location = if (sheetDataViewModel.isLocationAvailable) {
            sheetDataViewModel.location.value
        } else {
            null
        }

        // Seeds the selection state from the arguments; the localized current-position text is
        // passed so the view model can use it as a label.
        selectionViewModel.initialize(
            this.startCoord,
            this.startLabel,
            this.destCoord,
            this.destLabel,
            getString(R.string.navigation_current_position),
        )

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection stops when the view drops below STARTED and restarts on the next start,
            // so events are not handled while the sheet is in the background.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // Hands the choice to the routing sheet ("RoutingSelection" result), then closes.
                collectSelectionEvents(this@RoutingSelectionBottomSheetFragment)
            }
        }

        // The screen receives state objects rather than plain values, so changes to the offset or
        // inset recompose only the places that read them.
        binding.composeView.setContent {
            SwisstopoTheme {
                StartPointSelectionScreen(
                    language = language,
                    location = location,
                    closeButtonOffset = closeButtonOffset.collectAsState(),
                    bottomInset = bottomInset.collectAsState(),
                )
            }
        }
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        // The mask merges keyboard and system-bar insets and takes the larger bottom value per
        // side, e.g. keyboard 800 px with navigation bar 48 px yields 800, while a closed keyboard
        // yields 48.
        bottomInset.value =
            windowInsets.getInsets(WindowInsetsCompat.Type.ime() or WindowInsetsCompat.Type.systemBars()).bottom
    }

    @Composable
    private fun StartPointSelectionScreen(
        language: String,
        location: Location?,
        closeButtonOffset: State<Int>,
        bottomInset: State<Int>,
    ) {
        // Search state comes from the search view model and the field texts and the same-location
        // flag from the selection view model; any change to these flows recomposes the screen.
        val searchResults by routeViewModel.resultFlow.collectAsState()
        val isLoading by routeViewModel.loadingFlow.collectAsState()
        val startState by selectionViewModel.startFlow.collectAsState()
        val destState by selectionViewModel.destFlow.collectAsState()
        val sameLocationError by selectionViewModel.atGpsFlow.collectAsState()
        // The search query is taken from startLabelFlow.
        val searchQuery by selectionViewModel.startLabelFlow.collectAsState()
        val density = LocalDensity.current

        // Search again whenever the query of the selected field changes
        LaunchedEffect(searchQuery) {
            // The effect is keyed on the query, so it runs on first composition and again on each
            // new query, cancelling the still-running previous block.
            routeViewModel.onQueryChanged(searchQuery, language, location)
        }

        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .nestedScroll(rememberNestedScrollInteropConnection()),
        ) {
            // The pixel offset is converted to dp with the current density; at density 2.0 an 80
            // px offset becomes 40 dp.
            Spacer(modifier = Modifier.height(with(density) { closeButtonOffset.value.toDp() }))

            // The text fields hold no state of their own: values come from the selection flows and
            // every edit or focus gain is sent back to the selection view model, which also tracks
            // which field is being edited.
            SearchContainer(
                startValue = startState,
                onStartChanged = { newValue -> selectionViewModel.setStart(newValue) },
                onStartFocus = { selectionViewModel.setSelectedField(SelectionField.START) },
                destValue = destState,
                onDestChanged = { newValue -> selectionViewModel.setDestination(newValue) },
                onDestFocus = { selectionViewModel.setSelectedField(SelectionField.DESTINATION) },
                onLocationTap = {
                    val currentCoordinate =
                        if (location != null) Lv95Coordinate.fromCoord(location.toCoord()) else null
                    selectionViewModel.updateFromGps(currentCoordinate)
                },
            )

            // The fixed 3 dp box keeps its height whether or not the indicator is shown, so the
            // list below does not jump when loading starts or stops.
            Box(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(3.dp),
            ) {
                if (isLoading) {
                    LinearProgressIndicator(
                        modifier = Modifier.fillMaxWidth(),
                        color = SwisstopoColors.accent,
                        trackColor = SwisstopoColors.surface,
                    )
                }
            }

            // While the view model flags the same location, the banner replaces the whole list,
            // including the current-position row.
            if (sameLocationError) {
                SameLocationErrorBanner()
            } else {
                LazyColumn(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .imePadding(),
                ) {
                    item {
                        // The current-position row appears only when a location snapshot exists;
                        // its coordinate is computed during composition and captured by the click
                        // lambda.
                        if (location != null) {
                            val coordinate = Lv95Coordinate.fromCoord(location.toCoord())
                            GpsLocationItem(onClick = { selectionViewModel.useCurrentLocation(coordinate) })
                        }
                    }

                    // Only the five listed result kinds are shown; any other kind is dropped, and
                    // a null result set becomes an empty list.
                    val results =
                        searchResults?.results?.filter { result ->
                            result is SearchResult.RemoteSearchResult ||
                                result is SearchResult.CoordSearchResult ||
                                result is SearchResult.FavoriteSearchResult ||
                                result is SearchResult.LocalSearchResult ||
                                result is SearchResult.TourSearchResult
                        } ?: emptyList()

                    // The header appears only when there is something to show and the search view
                    // model reports no active search.
                    if (results.isNotEmpty() && !routeViewModel.isSearchActive()) {
                        item {
                            HeaderItem(R.string.search_recently_searched)
                        }
                    }

                    // Each row's click action is built from the location snapshot, the result and
                    // this fragment.
                    items(results) { result ->
                        SearchResultItem(
                            result = result,
                            onClick = PushSelectionAction(location, result, this@RoutingSelectionBottomSheetFragment),
                        )
                    }

                    item {
                        // The trailing spacer lets the last row scroll clear of the keyboard or
                        // navigation bar, using the inset gathered in onWindowInsetsApplied.
                        Spacer(modifier = Modifier.height(with(density) { bottomInset.value.toDp() }))
                    }
                }
            }
        }
    }

    @Composable
    private fun HeaderItem(@StringRes titleRes: Int) {
        Column {
            Box(
                modifier =
                    Modifier
                        .heightIn(min = 54.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 22.dp),
                contentAlignment = Alignment.BottomStart,
            ) {
                Text(
                    text = stringResource(titleRes),
                    modifier = Modifier.padding(bottom = 14.dp),
                    color = SwisstopoColors.color01,
                    style = SwisstopoTypography.withBold(SwisstopoTypography.body),
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 15.dp),
                thickness = dimensionResource(R.dimen.divider_height_thin),
                color = SwisstopoColors.divider,
            )
        }
    }

    @Composable
    private fun GpsLocationItem(onClick: () -> Unit) {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(color = SwisstopoColors.accent),
                        onClick = onClick,
                    ),
        ) {
            Row(
                modifier =
                    Modifier
                        .heightIn(min = 54.dp)
                        .fillMaxWidth()
                        .padding(horizontal = 15.dp, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_my_location_active_34),
                    contentDescription = null,
                    modifier = Modifier.size(34.dp),
                    tint = SwisstopoColors.accent,
                )
                Text(
                    text = stringResource(R.string.navigation_current_position),
                    color = SwisstopoColors.color01,
                    style = SwisstopoTypography.title2,
                )
            }
            HorizontalDivider(
                modifier = Modifier.padding(horizontal = 15.dp),
                thickness = dimensionResource(R.dimen.divider_height_thin),
                color = SwisstopoColors.divider,
            )
        }
    }

    @Composable
    private fun SearchContainer(
        startValue: TextFieldValue,
        onStartChanged: (TextFieldValue) -> Unit,
        onStartFocus: () -> Unit,
        destValue: TextFieldValue,
        onDestChanged: (TextFieldValue) -> Unit,
        onDestFocus: () -> Unit,
        onLocationTap: () -> Unit,
    ) {
        Card(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp),
            shape = RoundedCornerShape(13.dp),
            colors = CardDefaults.cardColors(containerColor = SwisstopoColors.surface),
            border = BorderStroke(2.dp, SwisstopoColors.border),
        ) {
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.SpaceAround,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Start and destination markers joined by a vertical line
                Column(
                    modifier =
                        Modifier
                            .fillMaxHeight()
                            .padding(horizontal = 8.dp, vertical = 10.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_from),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Box(
                        modifier =
                            Modifier
                                .width(2.dp)
                                .weight(1f)
                                .background(SwisstopoColors.accent),
                    )
                    Spacer(modifier = Modifier.height(2.dp))
                    Icon(
                        painter = painterResource(R.drawable.ic_to),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = Color.Unspecified,
                    )
                }

                // Takes all width not used by the marker column and the swap button.
                Column(modifier = Modifier.weight(1f)) {
                    BasicTextField(
                        value = startValue,
                        onValueChange = onStartChanged,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // The focus callback also fires on focus loss, so only a gain
                                    // is reported, marking this field as the selected one.
                                    if (it.isFocused) {
                                        onStartFocus()
                                    }
                                }
                                .padding(vertical = 10.dp),
                        textStyle =
                            SwisstopoTypography.withBold(SwisstopoTypography.title2)
                                .copy(color = SwisstopoColors.color01),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.weight(1f)) {
                                    // The placeholder is drawn inside the same box as the input
                                    // only while the text is empty; the input is drawn over it, so
                                    // the cursor stays visible.
                                    if (startValue.text.isEmpty()) {
                                        Text(
                                            text = stringResource(R.string.alltagsnavigation_location_picker_start),
                                            color = SwisstopoColors.color12,
                                            style = SwisstopoTypography.withBold(SwisstopoTypography.title2),
                                        )
                                    }
                                    innerTextField()
                                }
                            }
                        },
                    )

                    HorizontalDivider(
                        thickness = dimensionResource(R.dimen.divider_height_thin),
                        color = SwisstopoColors.separator,
                    )

                    BasicTextField(
                        value = destValue,
                        onValueChange = onDestChanged,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .onFocusChanged {
                                    // Same rule as the start field: only a focus gain on the
                                    // destination field is reported.
                                    if (it.isFocused) {
                                        onDestFocus()
                                    }
                                }
                                .padding(vertical = 10.dp),
                        textStyle =
                            SwisstopoTypography.withBold(SwisstopoTypography.title2)
                                .copy(color = SwisstopoColors.color01),
                        singleLine = true,
                        decorationBox = { innerTextField ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Box(modifier = Modifier.weight(1f)) {
                                    if (destValue.text.isEmpty()) {
                                        Text(
                                            text = stringResource(R.string.alltagsnavigation_location_picker_end),
                                            color = SwisstopoColors.color12,
                                            style = SwisstopoTypography.withBold(SwisstopoTypography.title2),
                                        )
                                    }
                                    innerTextField()
                                }
                            }
                        },
                    )
                }

                // Calls the location-tap callback, which reads the current location snapshot and
                // passes it to updateFromGps.
                IconButton(
                    onClick = onLocationTap,
                    modifier =
                        Modifier
                            .padding(horizontal = 8.dp, vertical = 10.dp)
                            .size(32.dp),
                    colors =
                        IconButtonDefaults.iconButtonColors(
                            containerColor = SwisstopoColors.accent,
                            contentColor = SwisstopoColors.onAccent,
                            disabledContainerColor = SwisstopoColors.accent,
                            disabledContentColor = SwisstopoColors.surface,
                        ),
                ) {
                    Icon(
                        painter = painterResource(R.drawable.ic_swap),
                        contentDescription = null,
                    )
                }
            }
        }
    }

    @Composable
    internal fun SearchResultItem(
        result: SearchResult,
        onClick: () -> Unit,
    ) {
        AndroidView(
            factory = { context ->
                LayoutInflater.from(context).inflate(R.layout.item_search_location, null, false)
            },
            modifier = Modifier.fillMaxWidth(),
            update = { view -> bindSearchResultItem(result, onClick, view) },
        )
    }

    private fun bindSearchResultItem(
        value: SearchResult,
        onClick: () -> Unit,
        view: View,
    ) {
        with(view) {
            val titleText = requireViewById<TextView>(R.id.location_item_title_text)
            val secondaryText = requireViewById<TextView>(R.id.location_item_subtitle_text)
            val imageIcon = requireViewById<ImageView>(R.id.location_item_icon)
            when (value) {
                is SearchResult.CoordSearchResult -> {
                    // Coordinate results get a fixed title and pin icon, with the coordinates
                    // formatted for the user's chosen coordinate system as subtitle.
                    titleText.setText(R.string.waypoint)
                    imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.poi_pin))
                    secondaryText.text = value.coords.formatForCoordinateSystem(context)
                    secondaryText.isVisible = true
                }
                is SearchResult.FavoriteSearchResult -> {
                    value.location.label?.let { label ->
                        titleText.text = label.title ?: label.subtitle
                        secondaryText.text = label.subtitle
                        secondaryText.isVisible = label.title != null && !label.subtitle.isNullOrEmpty()
                        imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.poi_favourite))
                    }
                }
                is SearchResult.LocalSearchResult -> {
                    // Same title and subtitle rule as favourites, but with the pin icon; nothing
                    // is bound when the label is null.
                    value.location.label?.let { label ->
                        titleText.text = label.title ?: label.subtitle
                        secondaryText.text = label.subtitle
                        secondaryText.isVisible = label.title != null && !label.subtitle.isNullOrEmpty()
                        imageIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.poi_pin))
                    }
                }
                is SearchResult.RemoteSearchResult -> {
                    // Remote entries follow the same title and subtitle rule, with an icon chosen
                    // from the entry's point-of-interest data.
                    value.entry.let { result ->
                        titleText.text = result.title ?: result.subtitle
                        secondaryText.text = result.subtitle
                        secondaryText.isVisible = result.title != null && !result.subtitle.isNullOrEmpty()
                        imageIcon.setImageDrawable(result.getPoiIcon(context))
                    }
                }
                is SearchResult.TourSearchResult -> {
                    value.tour.let { tour ->
                        titleText.text = tour.title
                        // The unit mode comes from the stored metric preference; an empty
                        // formatted string is mapped to null so the subtitle is hidden rather than
                        // shown blank.
                        val distanceAndDurationFormatted =
                            UnitFormatter.formatDistanceAndDuration(
                                context,
                                tour.distance,
                                tour.duration,
                                AppPreferences.getInstance(view.context).isMetricMode,
                            ).ifEmpty { null }
                        secondaryText.text = distanceAndDurationFormatted
                        secondaryText.isVisible = distanceAndDurationFormatted != null
                        // The icon resource is taken from the tour type.
                        imageIcon.setImageDrawable(ContextCompat.getDrawable(context, tour.type.iconId()))
                    }
                }
                else -> {}
            }

            // The listener is set after the type branches, so a row is clickable even when a
            // branch bound no text.
            setOnClickListener { onClick() }
        }
    }

    @Composable
    private fun SameLocationErrorBanner() {
        Column(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 15.dp, vertical = 48.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = stringResource(R.string.navigation_same_start_end_title),
                color = SwisstopoColors.accent,
                textAlign = TextAlign.Center,
                style = SwisstopoTypography.withBold(SwisstopoTypography.title2),
            )
            Text(
                text = stringResource(R.string.navigation_same_start_end_message),
                color = SwisstopoColors.color01,
                textAlign = TextAlign.Center,
                style = SwisstopoTypography.body,
            )
        }
    }

    companion object {
        /**
         * Builds the fragment with its four optional endpoint values. The keys must stay identical
         * to those read by the lazy properties, or the values arrive as null.
         */
        fun newInstance(
            currentStartCoord: Lv95Coordinate?,
            currentStartLabel: String?,
            currentDestCoord: Lv95Coordinate?,
            currentDestLabel: String?,
        ) = RoutingSelectionBottomSheetFragment().apply {
            arguments =
                bundleOf(
                    "startCoord" to currentStartCoord,
                    "startLabel" to currentStartLabel,
                    "destCoord" to currentDestCoord,
                    "destLabel" to currentDestLabel,
                )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone but the fragment may live on, so the binding reference is cleared to
        // avoid holding the destroyed view.
        _binding = null
    }
}
