package ch.admin.swisstopo.common

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.ViewTreeObserver
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.activity.OnBackPressedCallback
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope

import com.google.android.material.bottomsheet.BottomSheetBehavior

import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import app.extensions.getHeightWithMargins
import app.extensions.isLandscape
import app.location2.GpsViewModel
import app.util2.AlphaCallback
import app.map.MapViewModel
import app.errordialog.SheetViewModel
import app.util.dpToPx

import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

import androidx.core.view.WindowCompat

/**
 * The class reads open members while it is being constructed (getDefaultSheetState() for
 * targetSheetState), so an override runs before the subclass's own property initializers and sees
 * their default values.
 */
@Suppress("LeakingThis")
abstract class BottomSheetFragment(
    @LayoutRes private val contentLayoutRes: Int,
    private val opaqueNavigationBar: Boolean = false
) : BaseFragment(R.layout.fragment_swisstopo_bottom_sheet) {

    internal val sheetViewModel by activityViewModels<SheetViewModel>()
    /**
     * Activity-scoped, so every sheet of the activity reports its heights and open/close events to
     * the same instance.
     */
    val drawerViewModel by activityViewModels<MapViewModel>()
    /**
     * Used here only to call initSheet() when needsSheetInit() is true.
     */
    val sheetDataViewModel by activityViewModels<GpsViewModel>()

    /**
     * Set in onViewCreated; reading it earlier, for example through addBottomSheetCallback or
     * applyState, throws UninitializedPropertyAccessException.
     */
    lateinit var bottomSheetBehavior: LockableBottomSheetBehavior<ConstraintLayout>
    lateinit var bottomButtonLayout: CoordinatorLayout
    lateinit var bottomSheetLayout: ConstraintLayout

    /**
     * The state the sheet should reach: seeded from getDefaultSheetState() or set to expanded by
     * show(), updated by settled drags and applyState, and written to the saved state.
     */
    private var targetSheetState: Int = getDefaultSheetState()
    /**
     * Applied by refreshSheetLayout and used by getCurrentPeekHeight before initialization; on
     * creation it is the saved value if there is one, else targetSheetState.
     */
    private var sheetState = 0
    /**
     * False until the opening animation ends; while false, the behavior's onSlide calls are
     * dropped.
     */
    private var sheetShown = false
    /**
     * Gates height reporting in updateBottomSheetLayout and the behavior-state lookup in
     * getCurrentPeekHeight; set to shouldAnimateOnStart() when the opening animation starts and to
     * true when it ends.
     */
    private var initialized = false
    private var currentAnimator: ValueAnimator? = null
    /**
     * Read from a resource flag; when true, applySheetHeights reports zeros,
     * updateBottomSheetLayout reports nothing and the top margin is left alone unless
     * isMarginsPreserved().
     */
    private var sideBySide = false
    /**
     * Bottom of the system-bar and cutout insets, added to every non-zero peek height by
     * getPeekHeightPx; stays 0 when usesWindowInsets() is false.
     */
    private var bottomInset: Int = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sideBySide = resources.getBoolean(R.bool.map_drawer_side_by_side)
        // Paired with onSheetClosed in the hide, close-button, drag-to-hidden and back paths.
        drawerViewModel.onSheetOpened()
        // Reset for each new view, so slide callbacks wait for this view's opening animation.
        sheetShown = false
        bottomButtonLayout = findView(R.id.bottom_sheet_sticky_bottom_layout)
        bottomSheetLayout = findView(R.id.bottom_sheet_layout)
        // The window draws behind the system bars; the insets listener below pads the sticky
        // layout by the bottom inset.
        WindowCompat.enableEdgeToEdge(requireActivity().window)
        if (needsSheetInit()) {
            sheetDataViewModel.initSheet()
        }
        // Each dispatch refreshes bottomInset, which later peek height calculations read.
        ViewCompat.setOnApplyWindowInsetsListener(view) { _, insets -> applyWindowInsets(insets) }

        // The sticky bottom layout is shown only with a white background; opaqueNavigationBar then
        // paints it white as well.
        if (isUsingWhiteBackground()) {
            bottomButtonLayout.visibility = View.VISIBLE
            if (opaqueNavigationBar) {
                bottomButtonLayout.setBackgroundColor(requireContext().getColor(R.color.white))
            }
        } else {
            bottomButtonLayout.visibility = View.GONE
        }
        val backgroundColor = ContextCompat.getColor(view.context, getBackgroundColorRes())
        bottomSheetLayout.backgroundTintList = ColorStateList.valueOf(backgroundColor)

        bottomSheetBehavior = LockableBottomSheetBehavior.from(bottomSheetLayout)
        bottomSheetBehavior.apply {
            // SAVE_PEEK_HEIGHT adds the peek height to what the behavior restores.
            saveFlags = BottomSheetBehavior.SAVE_PEEK_HEIGHT
            // Starts collapsed; the layout listener below later applies sheetState.
            state = BottomSheetBehavior.STATE_COLLAPSED
            addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // During the opening animation, slides are driven by animateSheetOffset
                    // itself.
                    if (!sheetShown)
                        return

                    onSlideOffsetChanged(bottomSheet, slideOffset)
                }

                @SuppressLint("SwitchIntDef")
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    // Targets that are already recorded, such as states set through applyState,
                    // are ignored here.
                    if (newState == targetSheetState) {
                        return
                    }
                    // Only settled states are handled; dragging and settling leave the target
                    // unchanged.
                    when (newState) {
                        BottomSheetBehavior.STATE_EXPANDED -> targetSheetState = newState
                        BottomSheetBehavior.STATE_HALF_EXPANDED -> targetSheetState = newState
                        // A sheet that is dragged or set to hidden closes itself: the map model is
                        // told with the medium animation time, the fragment leaves the back stack
                        // and the subclass hook runs.
                        BottomSheetBehavior.STATE_HIDDEN -> {
                            targetSheetState = newState
                            drawerViewModel.onSheetClosed(resources.getInteger(android.R.integer.config_mediumAnimTime))
                            parentFragmentManager.popBackStack()
                            onActiveClose()
                        }
                        BottomSheetBehavior.STATE_COLLAPSED -> targetSheetState = newState
                    }
                }
            })
        }

        // With 0, the stub is left uninflated.
        if (contentLayoutRes != 0) {
            // The !! makes a layout without the stub fail here.
            val stub = view.findViewById<ViewStub>(R.id.bottom_sheet_content_stub)!!
            stub.layoutResource = contentLayoutRes
            stub.inflate()
        }

        val closeButton = view.findViewById<ImageView>(R.id.bottom_sheet_close_button)!!
        // Without a close button, the view keeps the visibility set in the layout.
        if (hasCloseButton()) {
            closeButton.setOnClickListener {
                onCloseClicked(it)
            }
            closeButton.visibility = View.VISIBLE
        }

        // A restored value takes precedence over the target, while the target keeps its own value.
        sheetState =
            savedInstanceState?.getInt(SAVED_STATE_SHEET_STATE, targetSheetState) ?: targetSheetState

        // True only on first creation; a restored fragment jumps to its state with a zero-length
        // animation.
        val requireAnimation = savedInstanceState?.containsKey(SAVED_STATE_SHEET_STATE) != true
        // One-shot listener that runs after the first global layout, when the sheet has a height
        // to divide by.
        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Sizes the margin, peek height and ratios before the offsets below are computed.
                layoutSheetWhenAttached()
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                findView<ViewGroup?>(R.id.bottom_sheet_layout)?.let { sheet ->
                    drawerViewModel.onSheetLaidOut()

                    // Start position as a fraction of the sheet height, taken from the height the
                    // map model last held; for example, 400 px of a 1000 px sheet gives 0.4.
                    val fromOffset = drawerViewModel.getSheetHeight().toFloat() / sheet.height
                    // When there is no peek height, nothing is animated here.
                    computeSheetOffset(sheet, sheetState)?.let { toOffset ->
                        initialized = shouldAnimateOnStart()
                        animateSheetOffset(
                            sheet,
                            fromOffset,
                            toOffset,
                            requireAnimation
                        ) {
                            // Only from now on do behavior slides reach onSlideOffsetChanged.
                            sheetShown = true
                            initialized = true
                        }
                    }
                }
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        // Collected only while the view is at least STARTED; collectLatest cancels handling of an
        // older event when a newer one arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            drawerViewModel.getCollapseSheetEvents()
                .flowWithLifecycle(viewLifecycleOwner.lifecycle, Lifecycle.State.STARTED)
                .collectLatest {
                    val state = bottomSheetBehavior.state
                    // With the default collapsed state, this collapses a half-expanded or expanded
                    // sheet and ignores one that is already collapsed, hidden or still moving.
                    if (state != getCollapsedState() && isTransitionAllowed(
                            state,
                            getCollapsedState()
                        )
                    ) {
                        bottomSheetBehavior.state = getCollapsedState()
                    }
                }
        }
        // Bound to viewLifecycleOwner, so it is removed together with the view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                drawerViewModel.onSheetClosed(resources.getInteger(android.R.integer.config_mediumAnimTime))
                onActiveClose(true)
                // Disabled before re-dispatching; otherwise onBackPressed would call this same
                // callback again and loop instead of reaching the next handler.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    private fun applyWindowInsets(windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        if (usesWindowInsets()) {
            // Requesting system bars and display cutout together yields, on each side, the larger
            // of the two.
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())
            bottomInset = insets.bottom
            bottomButtonLayout.setPadding(
                bottomButtonLayout.paddingLeft,
                bottomButtonLayout.paddingTop,
                bottomButtonLayout.paddingRight,
                insets.bottom
            )
        }
        // Called whether or not usesWindowInsets() is true; the insets are returned unconsumed, so
        // child views still receive them.
        onWindowInsetsApplied(windowInsets)
        return windowInsets
    }

    open fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        // optionally override to apply window insets
    }

    open fun usesWindowInsets(): Boolean = true

    open fun needsSheetInit(): Boolean = false

    /**
     * backpressed is true only when called from the back callback.
     */
    open fun onActiveClose(backpressed: Boolean = false) {}

    /**
     * When false, updateBottomSheetLayout keeps reporting the current height but no longer the
     * maximum height.
     */
    open fun isFullExpandAllowed(): Boolean = true

    /**
     * When true, the top margin is applied even in side-by-side mode.
     */
    open fun isMarginsPreserved(): Boolean = false

    open fun isUsingWhiteBackground(): Boolean = false

    /**
     * Called for every offset from the opening animation and from behavior slides, with the
     * visible sheet height already derived from the offset.
     */
    open fun updateBottomSheetLayout(bottomSheet: View, bottomSheetHeightPx: Int, slideOffset: Float) {
        // Returns when the fragment is detached.
        val res = context?.resources ?: return
        // With the default getBottomInsetPx() of 0 this is 0; otherwise it is capped by the
        // collapsed max-height dimension.
        val buttonHeight = min(
            getBottomInsetPx() ?: 0,
            res.getDimensionPixelSize(R.dimen.bottom_sheet_max_height_collapsed)
        )
        val bottomSheetHeight = bottomSheetHeightPx - buttonHeight
        // Pushes the sticky layout down by the part that does not fit: a 120 px layout with 80 px
        // visible moves down 40 px; above 120 px it stays at 0.
        bottomButtonLayout.translationY = if (bottomSheetHeight > bottomButtonLayout.height) {
            0f
        } else {
            (bottomButtonLayout.height - bottomSheetHeight).toFloat()
        }

        // slideOffset is compared with the half-expanded ratio, so positions above it are not
        // reported.
        if (initialized && !sideBySide && slideOffset <= getHalfExpandedRatio()) {
            if (isFullExpandAllowed()) {
                drawerViewModel.setMaxSheetHeight(bottomSheetHeightPx)
            }
            drawerViewModel.setSheetHeight(bottomSheetHeightPx)
        }

        // In portrait with full slide travel, the last tenth of travel fades the activity's
        // AlphaCallback in and straightens the top corners: offset 0.95 gives progress 0.5, alpha
        // 0.5 and an 8 dp radius; offset 1 gives alpha 1 and radius 0.
        if (!requireContext().isLandscape()) {
            val initialCornerRadius = 16.dpToPx()
            val callback = requireActivity() as? AlphaCallback
            if (getMaxSlideRatio() >= 1f && callback != null) {
                if (slideOffset > 0.9f) {
                    val progress = (1f - slideOffset) * 10
                    callback.onAlphaChanged(1f - progress)
                    updateCornerRadius(initialCornerRadius * progress)
                } else {
                    // Below 0.9, alpha stays 0 and the full radius is kept.
                    callback.onAlphaChanged(0f)
                    updateCornerRadius(initialCornerRadius)
                }
            }
        }
    }

    /**
     * Only a GradientDrawable background is changed; the array holds x/y pairs for the top-left,
     * top-right, bottom-right and bottom-left corners, so the top corners get the radius and the
     * bottom ones stay square.
     */
    fun updateCornerRadius(radiusPx: Float) {
        val drawable = bottomSheetLayout.background
        if (drawable is GradientDrawable) {
            drawable.cornerRadii = floatArrayOf(
                radiusPx,
                radiusPx,
                radiusPx,
                radiusPx,
                0f,
                0f,
                0f,
                0f
            )
        }
    }

    fun applyState(state: Int) {
        // Cancelling stops the opening animation from sliding the sheet after the new state is
        // set; a cancelled animation still reports its end, so sheetShown and initialized become
        // true.
        currentAnimator?.cancel()
        // When the behavior is already in that state, nothing changes, including both stored
        // states.
        if (state != bottomSheetBehavior.state) {
            bottomSheetBehavior.state = state
            this.sheetState = state
            // The requested state is the target from now on, so a later request without a state
            // (updateRatiosAndStateOfBottomSheet()) keeps it instead of the one before it.
            targetSheetState = state
        }
    }

    /**
     * Triggers the given sheet `state`, by updating the current ratios and the related state. Sets the given `state` right away
     * if the UI is already rendered. When called before the first rendering, it will set the state once it has been rendered
     * (using a layout listener).
     *
     * @param state the state to be set
     */
    fun updateRatiosAndStateOfBottomSheet(state: Int? = null) {
        // Without a view, the call is dropped, not queued.
        val view = this.view ?: return
        // The listener fires on the layout pass triggered by requestLayout() below.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Each of these three runs now if the view is laid out, or else on its next layout
                // change.
                waitForTopMarginLayout()
                waitForExpandableLayout()
                waitForPeekLayout()

                this@BottomSheetFragment.view?.apply {
                    // The state is applied after the sizing above; if the sizing queued a new
                    // layout, the state waits for it.
                    if (this.isLaidOut && !this.isLayoutRequested) {
                        // A null state reuses targetSheetState.
                        applyState(state ?: targetSheetState)
                    } else {
                        this.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                view: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                view.removeOnLayoutChangeListener(this)
                                applyState(state ?: targetSheetState)
                            }
                        })
                    }
                }
            }
        })
        view.requestLayout()
    }

    fun addBottomSheetCallback(callback: BottomSheetBehavior.BottomSheetCallback) {
        bottomSheetBehavior.addBottomSheetCallback(callback)
    }

    /**
     * Sets where the half-expanded state should be located.
     */
    private fun updateSheetPeekHeight() {
        // The subclass receives every ratio, including 0.
        val ratio = getPeekRatio()
        setSheetHeightRatio(ratio)
        if (ratio > 0f) {
            // The behavior accepts only ratios strictly between 0 and 1, so 1 is capped just below
            // it; turning fitToContents off makes the half-expanded state usable.
            bottomSheetBehavior.halfExpandedRatio = ratio.coerceAtMost(0.999999f)
            bottomSheetBehavior.isFitToContents = false
        } else {
            // A ratio of 0 or below falls back to fitting the content.
            bottomSheetBehavior.isFitToContents = true
        }
    }

    /**
     * The largest fraction the sheet may cover; below 1 it sets a top margin and disables the fade
     * in updateBottomSheetLayout.
     */
    open fun getMaxSlideRatio(): Float = 1f

    /**
     * Reports the height of the current state as both current and maximum height, or zeros in
     * side-by-side mode; nothing is reported when the peek height is unknown.
     */
    fun applySheetHeights() {
        if (sideBySide) {
            drawerViewModel.setSheetHeight(0)
            drawerViewModel.setMaxSheetHeight(0)
        } else {
            getCurrentPeekHeight()?.let { newPeekHeight ->
                drawerViewModel.setSheetHeight(newPeekHeight)
                drawerViewModel.setMaxSheetHeight(newPeekHeight)
            }
        }
    }

    /**
     * Overriding this moves the behavior's half-expanded position, while offsets keep using
     * getHalfExpandedRatio().
     */
    open fun getPeekRatio(): Float = getHalfExpandedRatio()

    private fun updateSheetExpansion() {
        // An unknown peek height counts as 0.
        val peekHeight = getPeekHeightPx() ?: 0
        if (peekHeight > 0) {
            // The peek change is animated, and a positive peek keeps the collapsed state
            // available.
            bottomSheetBehavior.setPeekHeight(peekHeight, true)
            bottomSheetBehavior.skipCollapsed = false
        } else {
            bottomSheetBehavior.skipCollapsed = true
        }
    }

    private fun onCloseClicked(view: View) {
        hideSheet()
        onActiveClose()
    }

    fun hideSheet() {
        // cancel() reports the animation's end, which sets sheetShown to true, so the flag is
        // cleared only afterwards.
        currentAnimator?.cancel()
        sheetShown = false
        drawerViewModel.onSheetClosed(resources.getInteger(android.R.integer.config_mediumAnimTime))
        parentFragmentManager.popBackStack()
    }

    /**
     * Read during construction (see targetSheetState), so an override must not depend on subclass
     * fields.
     */
    open fun getDefaultSheetState(): Int = BottomSheetBehavior.STATE_HALF_EXPANDED

    /**
     * Animates in fractions of the sheet height and turns each frame into a behavior-style slide
     * offset (-1 hidden, 0 at the peek, 1 fully up); with animate false, the duration is 0 and the
     * animator still ends and calls onEnd.
     */
    fun animateSheetOffset(
        bottomSheet: View,
        initialOffset: Float,
        targetOffset: Float,
        animate: Boolean,
        onEnd: () -> Unit
    ) {
        fun onUpdateAnimation(fromOffset: Float, view: View, animation: ValueAnimator) {
            val animatedValue = animation.animatedValue as Float
            // With a 300 px peek on a 1000 px sheet (fromOffset 0.3), 0.65 maps to (0.65 - 0.3) /
            // 0.7 = 0.5 and 0.15 maps to -1 + 0.15 / 0.3 = -0.5; computePeekHeight turns these
            // back into 650 px and 150 px.
            if (animatedValue > fromOffset) {
                val offset = animatedValue - fromOffset
                // The view height cancels out; only the share of travel between the peek and the
                // top matters.
                val newOffset = offset * view.height / ((1 - fromOffset) * view.height)
                onSlideOffsetChanged(view, newOffset)
            } else {
                val newOffset = -1 + animatedValue / fromOffset
                onSlideOffsetChanged(view, newOffset)
            }
        }

        // When the peek height is unknown, nothing starts, so onEnd is not called either.
        getPeekHeightPx()?.let {
            // Position of the peek as a fraction of the sheet height.
            val animationFromOffset = it.toFloat() / bottomSheet.height
            currentAnimator = ValueAnimator.ofFloat(initialOffset, targetOffset).apply {
                duration =
                    if (animate) resources.getInteger(android.R.integer.config_longAnimTime)
                        .toLong() else 0
                interpolator = DecelerateInterpolator()
                addUpdateListener { animation: ValueAnimator ->
                    onUpdateAnimation(animationFromOffset, bottomSheet, animation)
                }
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationEnd(animation: Animator) {
                        onEnd()
                    }

                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })
                start()
            }
        }
    }

    /**
     * This is called whenever the layout of the sheet should be updated due to a change of offset (when it is moved
     * and/or expanded). It computes the new peek height and, if there is one, updates the layout with it.
     */
    open fun onSlideOffsetChanged(bottomSheet: View, slideOffset: Float) {
        computePeekHeight(bottomSheet, slideOffset)?.let { newPeekHeight ->
            updateBottomSheetLayout(bottomSheet, newPeekHeight, slideOffset)
        }
    }

    /**
     * Target offset in the animator's units (fraction of sheet height); any state other than
     * half-expanded or collapsed counts as full height.
     */
    private fun computeSheetOffset(bottomSheetView: View, state: Int): Float? {
        return getPeekHeightPx()?.let {
            when (state) {
                BottomSheetBehavior.STATE_HALF_EXPANDED -> getHalfExpandedRatio()
                BottomSheetBehavior.STATE_COLLAPSED -> it.toFloat() / bottomSheetView.height
                BottomSheetBehavior.STATE_EXPANDED -> 1f
                else -> 1f
            }
        }
    }

    private fun computePeekHeight(bottomSheet: View, slideOffset: Float): Int? {
        return getPeekHeightPx()?.let {
            // Inverse of the animator's conversion: non-positive offsets scale the peek (-1 gives
            // 0), and positive ones add that share of the height above it; for example, peek 300,
            // height 1000 and offset 0.5 give 650.
            val peekHeight = if (slideOffset <= 0) (1 + slideOffset) * it else it + slideOffset * (bottomSheet.height - it)
            // Infinity gives null, and so does NaN, which fails the comparison and so never
            // reaches roundToInt, which rejects it.
            if (abs(peekHeight) <= Float.MAX_VALUE) {
                peekHeight.roundToInt()
            } else {
                null
            }
        }
    }

    fun getCurrentPeekHeight(): Int? {
        val bottomSheet = findView<ViewGroup?>(R.id.bottom_sheet_layout)
        // The behavior's constants put dragging, settling and expanded below collapsed, so only
        // collapsed, hidden and half-expanded are read from it; otherwise, and before
        // initialization, sheetState is used.
        val currentSheetState = if (initialized && bottomSheetBehavior.state >= BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state
        } else {
            sheetState
        }
        // The state becomes a slide offset: expanded uses the half-expanded ratio when it is
        // positive, and collapsed uses 0, which gives the plain peek height.
        val ratio = when (currentSheetState) {
            BottomSheetBehavior.STATE_EXPANDED -> if (getHalfExpandedRatio() > 0f) getHalfExpandedRatio() else 1f
            BottomSheetBehavior.STATE_HALF_EXPANDED -> getHalfExpandedRatio()
            BottomSheetBehavior.STATE_COLLAPSED -> 0f
            else -> getHalfExpandedRatio()
        }
        // The !! fails if the sheet view is missing.
        return computePeekHeight(bottomSheet!!, ratio)
    }

    fun getDragIndicatorHeight(): Int {
        return findView<ImageView>(R.id.bottom_sheet_drag_indicator)?.getHeightWithMargins() ?: 0
    }

    /**
     * Like the other two wait methods, this runs the update at once when the view is laid out with
     * no pending layout, and otherwise once on the next layout change, removing the listener first
     * so it runs a single time.
     */
    fun waitForTopMarginLayout() {
        val view = this.view ?: return
        if (view.isLaidOut && !view.isLayoutRequested) {
            updateTopMargin()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateTopMargin()
                }
            })
        }
    }

    fun waitForExpandableLayout() {
        val view = this.view ?: return
        if (view.isLaidOut && !view.isLayoutRequested) {
            updateSheetExpansion()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateSheetExpansion()
                }
            })
        }
    }

    fun waitForPeekLayout() {
        val view = this.view ?: return
        if (view.isLaidOut && !view.isLayoutRequested) {
            updateSheetPeekHeight()
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    updateSheetPeekHeight()
                }
            })
        }
    }

    open fun getBackgroundColorRes(): Int {
        return R.color.white
    }

    /**
     * True lets the opening animation report heights from its first frame; false holds reporting
     * back until the animation ends.
     */
    open fun shouldAnimateOnStart(): Boolean {
        return true
    }

    /**
     * The margin is set first because it can request a new layout; the state is applied in a
     * posted call, after the current layout pass.
     */
    private fun layoutSheetWhenAttached() {
        val view = this.view ?: return
        updateTopMargin()
        updateSheetExpansion()
        updateSheetPeekHeight()
        // When true, the behavior does not add the system gesture inset to the peek height.
        bottomSheetBehavior.isGestureInsetBottomIgnored = isBottomPaddingEnabled()
        view.post { refreshSheetLayout(view) }
    }

    // Offsets the fragment view from the top by the part of its height that the sheet may not slide over
    private fun updateTopMargin() {
        val view = this.view ?: return
        if (sideBySide && !isMarginsPreserved()) {
            return
        }
        // The cast requires the fragment view to sit in a FrameLayout.
        val params = view.layoutParams as FrameLayout.LayoutParams
        // With max slide 0.8 on a 1000 px view and no margin, the margin becomes 200 px; a ratio
        // of 1 or more gives 0.
        val hiddenRatio = 1f - min(getMaxSlideRatio(), 1f)
        // The current margin is added back, so after the view shrinks by it the result stays the
        // same: 0.2 × (800 + 200) = 200.
        val topMargin =
            (hiddenRatio * (view.height + ((view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0))).roundToInt()
        // Set only on a change: new layout params ask for another layout pass.
        if (params.topMargin != topMargin) {
            params.topMargin = topMargin
            view.layoutParams = params
        }
    }

    /**
     * Applies sheetState to the behavior after forcing a redraw and a new layout.
     */
    private fun refreshSheetLayout(view: View) {
        view.invalidate()
        view.requestLayout()
        bottomSheetBehavior.state = sheetState
    }

    fun getContentHolderTop(): Int? {
        return findView<ViewGroup>(R.id.bottom_sheet_content_holder_layout)?.top
    }

    /**
     * From half-expanded, only states other than expanded and half-expanded are allowed; from
     * expanded, any state except expanded; from every other state, none.
     */
    private fun isTransitionAllowed(fromState: Int, toState: Int): Boolean {
        return when (fromState) {
            BottomSheetBehavior.STATE_HALF_EXPANDED -> toState != BottomSheetBehavior.STATE_EXPANDED && toState != BottomSheetBehavior.STATE_HALF_EXPANDED
            BottomSheetBehavior.STATE_EXPANDED -> toState != BottomSheetBehavior.STATE_EXPANDED
            else -> false
        }
    }

    open fun isBottomPaddingEnabled(): Boolean {
        return true
    }

    /**
     * Null means no peek height: offsets, peek heights and the opening animation are skipped, and
     * the collapsed state is skipped too.
     */
    abstract fun getBasePeekHeight(): Int?

    abstract fun setSheetHeightRatio(ratio: Float)

    /**
     * @return the state in which the dragging interaction of the sheet will "snap" back to, if relevant
     */
    open fun getCollapsedState(): Int = BottomSheetBehavior.STATE_COLLAPSED

    /**
     * Used both as the behavior's half-expanded position (through getPeekRatio) and as the slide
     * offset for that state.
     */
    abstract fun getHalfExpandedRatio(): Float

    /**
     * A base of 0 stays 0 rather than becoming the bare inset; otherwise the inset is added, so
     * 200 with a 48 px inset gives 248.
     */
    fun getPeekHeightPx(): Int? {
        return getBasePeekHeight()?.let { peekHeight ->
            if (peekHeight == 0) 0
            else bottomInset + peekHeight
        }
    }

    open fun getBottomInsetPx(): Int? {
        return 0
    }

    /** Property form used by some subclasses; the function form below reads it by default. */
    open val hasCloseButton: Boolean
        get() = false

    open fun hasCloseButton(): Boolean = hasCloseButton

    /**
     * Compares against the canonical name used as tag and back stack name; a null canonical name,
     * as for anonymous classes, matches only a null entry name.
     */
    open fun isSameClassName(className: String?): Boolean {
        val canonicalName = javaClass.canonicalName
        return className == canonicalName
    }

    /**
     * Popping happens before the new transaction; commit() is asynchronous, so the sheet is not
     * yet shown when this returns.
     */
    fun show(fragmentManager: FragmentManager, addToBackStack: Boolean = true, backstackOnlyIfNotEqual: Boolean = false, popTopWhenDouble: Boolean = false,
             replaceExisting: Boolean = false, showAbove: Boolean = false, expanded: Boolean = false) {
        // expanded: opens at full height; replaceExisting: a sheet of the same class on top is
        // replaced; showAbove: the sheet below stays in the container under this one.
        if (expanded) {
            // Set before the view exists, so the opening animation and the saved state use it.
            targetSheetState = BottomSheetBehavior.STATE_EXPANDED
        }
        if (fragmentManager.backStackEntryCount > 0) {
            if (popTopWhenDouble) {
                // Flag 1 is POP_BACK_STACK_INCLUSIVE: every entry down to and including the newest
                // one with this class name is popped if there is one, whether or not it is on top.
                fragmentManager.popBackStack(javaClass.canonicalName, 1)
            } else if ((backstackOnlyIfNotEqual || replaceExisting) && isSameClassName(fragmentManager.getBackStackEntryAt(fragmentManager.backStackEntryCount - 1).name)) {
                fragmentManager.popBackStack()
            }
        }

        fragmentManager.beginTransaction()
            .setCustomAnimations(
                R.anim.sheet_open_enter,
                R.anim.sheet_open_exit,
                R.anim.sheet_close_enter,
                R.anim.sheet_close_exit
            )
            .apply {
                if (showAbove) {
                    add(R.id.bottom_sheet_fragment_container, this@BottomSheetFragment, this@BottomSheetFragment.javaClass.canonicalName)
                } else {
                    replace(R.id.bottom_sheet_fragment_container, this@BottomSheetFragment, this@BottomSheetFragment.javaClass.canonicalName)
                }
            }
            .apply {
                if (addToBackStack) {
                    addToBackStack(this@BottomSheetFragment.javaClass.canonicalName)
                }
            }
            .commit()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the target rather than the behavior's current state; on recreation its presence
        // also skips the opening animation.
        outState.putInt(SAVED_STATE_SHEET_STATE, targetSheetState)
        super.onSaveInstanceState(outState)
    }

    companion object {
        private const val SAVED_STATE_SHEET_STATE = "SAVED_STATE_SHEET_STATE"
    }

    /**
     * Shows this sheet in the sheet container (see [show]). After the host saved its state the
     * sheet is shown only with [allowStateLoss], committed allowing state loss.
     */
    fun showSheet(fm: FragmentManager, addToBackStack: Boolean = true, allowStateLoss: Boolean = false) {
        // Before the state is saved, the normal show path runs with default options; after it, the
        // state-loss path uses a plain replace without the custom animations or back stack
        // popping, and with allowStateLoss false nothing happens.
        if (!fm.isStateSaved) {
            show(fm, addToBackStack)
        } else if (allowStateLoss) {
            fm.beginTransaction()
                .replace(R.id.bottom_sheet_fragment_container, this, javaClass.canonicalName)
                .apply { if (addToBackStack) addToBackStack(javaClass.canonicalName) }
                .commitAllowingStateLoss()
        }
    }
}
