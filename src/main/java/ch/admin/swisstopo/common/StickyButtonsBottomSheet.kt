package ch.admin.swisstopo.common

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.LayoutRes
import app.ui.binding.BottomSheetBinding
import app.ui.binding.StickyButtonsBinding
import app.errordialog.BottomSheetButton
import ch.admin.swisstopo.R
import com.google.android.material.button.MaterialButton
import androidx.core.view.WindowInsetsCompat
import app.extensions.getHeightWithMargins

/**
 * A [BottomSheetFragment] with multiple different kinds of buttons:
 * 1. List Buttons that are shown below an optional highlighted button and are visible when the bottom sheet is anchored.
 * 2. Sticky buttons are visible all the time, except when the bottom sheet is expanded.
 */
abstract class StickyButtonsBottomSheet(
    @LayoutRes val contentLayoutRes: Int = 0,
    @LayoutRes val stickyHeaderLayoutRes: Int = 0,
    @LayoutRes val footerLayoutRes: Int = 0,
) : BottomSheetFragment(
    contentLayoutRes = R.layout.fragment_swisstopo_sticky_buttons_bottom_sheet,
    opaqueNavigationBar = true,
) {
    /**
     * This is set in onViewCreated, so reading it earlier throws.
     */
    lateinit var binding: BottomSheetBinding

    private val listButtons = mutableListOf<BottomSheetButton>()
    private var largeStickyButtons = mutableListOf<BottomSheetButton>()
    private val smallStickyButtons = mutableListOf<BottomSheetButton>()

    /**
     * Sticky buttons stay shown until the sheet reaches maxSlideRatio.
     */
    private var isBelowExpanded = true
    private var isAboveCollapsed = false
    private val usingWhiteBackground = true

    lateinit var stickyButtonsRow: ViewGroup
    lateinit var stickyButtonsRowBinding: StickyButtonsBinding

    /**
     * This reads binding, so it is valid only after onViewCreated.
     */
    val contentPaddingTop: Int
        get() = binding.container.paddingTop

    abstract fun initContentViews()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The binding must exist before the stubs below are inflated through it.
        this.binding = BottomSheetBinding.bind(view.findViewById(R.id.sticky_buttons_bottom_sheet_root))

        // Add optional layout resources
        if (contentLayoutRes != 0) {
            // A resource of 0 means no layout, so the stub stays uninflated. Each stub can be
            // inflated only once.
            binding.contentStub.layoutResource = contentLayoutRes
            binding.contentStub.inflate()
        }
        if (stickyHeaderLayoutRes != 0) {
            binding.stickyHeaderStub.layoutResource = stickyHeaderLayoutRes
            binding.stickyHeaderStub.inflate()
        }
        if (footerLayoutRes != 0) {
            binding.footerStub.layoutResource = footerLayoutRes
            binding.footerStub.inflate()
        }

        // Add row of buttons at the bottom of the sheet
        stickyButtonsRow = layoutInflater.inflate(
            R.layout.bottomsheet_sticky_buttons_container,
            bottomButtonLayout,
            false
        ) as ViewGroup
        // The row is inflated against bottomButtonLayout for its layout params but attached by
        // hand on the next line.
        stickyButtonsRowBinding = StickyButtonsBinding.bind(stickyButtonsRow)
        bottomButtonLayout.addView(stickyButtonsRow)

        // This runs last so subclasses can use both bindings and create buttons here.
        initContentViews()
    }

    /**
     *  Smoothly scrolls to the bottom of the content, i.e. bottom of the highlighted button.
     */
    fun scrollToStickyButtons() {
        // This uses the bottom edge of the highlighted container, so the regular list below it may
        // stay off screen.
        binding.stickyButtonsScrollView.smoothScrollTo(0, binding.highlightedButtonContainer.bottom)
    }

    override fun onSlideOffsetChanged(bottomSheet: View, slideOffset: Float) {
        super.onSlideOffsetChanged(bottomSheet, slideOffset)
        updateSlideOffset(slideOffset)
    }

    fun updateSlideOffset(slideOffset: Float) {
        // This maps peekRatio..maxSlideRatio onto 0..1. For example, with peekRatio 0.3,
        // maxSlideRatio 0.9 and slideOffset 0.6, the result is 0.3 / 0.6 = 0.5. Offsets at or
        // below the peek give 0.
        val adjustedSlideOffset =
            ((slideOffset - getPeekRatio()) / (getMaxSlideRatio() - getPeekRatio())).coerceIn(0f, 1f)
        updateButtonAlphas(adjustedSlideOffset)
        isBelowExpanded = adjustedSlideOffset < 1f
        isAboveCollapsed = adjustedSlideOffset > 0f
        updateButtonVisibility()
    }

    fun updateButtonAlphas(slideOffset: Float) {
        // List buttons fade in as the sheet rises while sticky buttons fade out, so the two alphas
        // always sum to 1.
        val listAlpha = slideOffset.coerceIn(0f, 1f)
        listButtons.forEach { button -> button.view.alpha = listAlpha }
        val fabAlpha = (1f - slideOffset).coerceIn(0f, 1f)
        smallStickyButtons.forEach { button -> button.view.alpha = fabAlpha }
        largeStickyButtons.forEach { button -> button.view.alpha = fabAlpha }
        bottomButtonLayout.alpha = fabAlpha
    }

    fun updateButtonVisibility() {
        // Sticky buttons are hidden only when the sheet is fully expanded. The predicates are
        // re-evaluated on every call, so call this again when their results change.
        smallStickyButtons.forEach { button ->
            button.view.visibility = if (isBelowExpanded && button.isVisible()) View.VISIBLE else View.GONE
        }
        largeStickyButtons.forEach { button ->
            button.view.visibility = if (isBelowExpanded && button.isVisible()) View.VISIBLE else View.GONE
        }
        // List buttons ignore the slide position here and rely on alpha alone.
        listButtons.forEach { button ->
            button.view.visibility = if (button.isVisible()) View.VISIBLE else View.GONE
        }
        bottomButtonLayout.visibility = if (isBelowExpanded) View.VISIBLE else View.GONE
    }

    override fun usesWindowInsets(): Boolean = false
    override fun isUsingWhiteBackground(): Boolean = usingWhiteBackground

    /**
     * This is 0 while no view exists.
     */
    val sheetHeight: Int
        get() = view?.getHeightWithMargins() ?: 0

    /**
     * The predicates are read lazily, so this must be called again after the state behind them
     * changes.
     */
    fun updateButtonEnabled() {
        listButtons.forEach { button -> button.view.isEnabled = button.isEnabled() }
        smallStickyButtons.forEach { button ->
            button.view.isEnabled = button.isEnabled()
            // Fade the small buttons out slightly if disabled
            (button.view as ImageButton).imageAlpha = if (button.isEnabled()) 255 else 100
        }
        largeStickyButtons.forEach { button -> button.view.isEnabled = button.isEnabled() }
    }

    override fun onWindowInsetsApplied(windowInsets: WindowInsetsCompat) {
        super.onWindowInsetsApplied(windowInsets)
        // Both system bars and cutouts count, so the buttons clear the navigation bar and any
        // bottom notch.
        val bottomInsets =
            windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.displayCutout())

        // Bottom
        stickyButtonsRowBinding.leftStickyButtonContainer.setPadding(
            stickyButtonsRowBinding.leftStickyButtonContainer.paddingLeft,
            stickyButtonsRowBinding.leftStickyButtonContainer.paddingTop,
            stickyButtonsRowBinding.leftStickyButtonContainer.paddingRight,
            bottomInsets.bottom
        )
        stickyButtonsRowBinding.rightStickyButtonContainer.setPadding(
            stickyButtonsRowBinding.rightStickyButtonContainer.paddingLeft,
            stickyButtonsRowBinding.rightStickyButtonContainer.paddingTop,
            stickyButtonsRowBinding.rightStickyButtonContainer.paddingRight,
            bottomInsets.bottom
        )
        binding.stickyButtonsScrollView.setPadding(
            binding.stickyButtonsScrollView.paddingLeft,
            binding.stickyButtonsScrollView.paddingTop,
            binding.stickyButtonsScrollView.paddingRight,
            bottomInsets.bottom
        )
    }

    /**
     * Creates a mini-button at the **bottom** of the bottom sheet that is **sticky** while the bottom sheet is **not**
     * expanded.
     *
     * @param isVisible Whether the button is visible.
     * @param isEnabled Whether the button is enabled.
     * @param leftAligned Whether to add the button on the left side of the bottom sheet. Otherwise, adds the button to
     *   the right side of the bottom sheet.
     * @param layout Configures the inflated image button.
     */
    fun createStickyButton(
        isVisible: () -> Boolean,
        isEnabled: () -> Boolean = { true },
        leftAligned: Boolean = false,
        layout: (ImageButton) -> Unit,
    ) {
        // This needs stickyButtonsRowBinding, so call it only from initContentViews or later.
        val container = when (leftAligned) {
            true -> stickyButtonsRowBinding.leftStickyButtonContainer
            false -> stickyButtonsRowBinding.rightStickyButtonContainer
        }
        val buttonView = layoutInflater.inflate(
            R.layout.bottomsheet_sticky_button_small,
            container,
            false
        )
        val button = buttonView.findViewById<ImageButton>(R.id.sticky_button_small)!!
        layout(button)
        container.addView(button)
        smallStickyButtons.add(BottomSheetButton(buttonView, isVisible, isEnabled))
    }

    /**
     * Creates a button in the list of buttons.
     *
     * @param isVisible Whether the button is visible.
     * @param isEnabled Whether the button is enabled.
     * @param highlighted Whether to add the button to the highlighted button container instead of the regular one.
     * @param layout Configures the inflated MaterialButton.
     */
    fun createListButton(
        isVisible: () -> Boolean,
        isEnabled: () -> Boolean = { true },
        highlighted: Boolean = false,
        layout: (MaterialButton) -> Unit,
    ) {
        // Inflated without a parent, the button gets its container's default layout params when
        // added.
        val buttonView = layoutInflater.inflate(R.layout.bottom_sheet_button, null)
        val button = buttonView.findViewById<MaterialButton>(R.id.list_button)!!
        layout(button)
        when (highlighted) {
            true -> binding.highlightedButtonContainer.addView(button)
            false -> binding.regularButtonContainer.addView(button)
        }
        listButtons.add(BottomSheetButton(buttonView, isVisible, isEnabled))
    }

    /**
     * Creates a longer button that only appears on the bottom sheet when it is **not** expanded. It replaces the
     * content of the left sticky button container.
     */
    fun createLargeStickyButton(
        isVisible: () -> Boolean,
        isEnabled: () -> Boolean = { true },
        layout: (MaterialButton) -> Unit,
    ) {
        // This clears the left container, so left-aligned small sticky buttons created earlier
        // leave the layout. Create the large button before adding any of those.
        stickyButtonsRowBinding.leftStickyButtonContainer.removeAllViews()
        val buttonView =
            layoutInflater.inflate(R.layout.bottomsheet_sticky_button_large, null)
        val button = buttonView.findViewById<MaterialButton>(R.id.large_sticky_button)!!
        layout(button)
        stickyButtonsRowBinding.leftStickyButtonContainer.addView(button)
        largeStickyButtons.add(BottomSheetButton(buttonView, isVisible, isEnabled))
    }
}
