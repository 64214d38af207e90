/*
 * Hosts one help & contact screen chosen by an Intent extra, putting either the AR onboarding or a
 * tip and trick fragment into a shared fragment container. onCreate reads the extras, sets up an
 * edge-to-edge layout and then takes one of two paths. With a continue button, it collects three
 * view model flows that set the button's text and click action and finish the activity. Without
 * one, it hides the button container. Window insets are then spread over the root view and either
 * the button container or the fragment container, depending on the same flag.
 */
package ch.admin.swisstopo.helpcontact

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.ar.math.ArMode
import app.extensions.setHeight
import helpcontact.HelpAndContactScreens
import app.helpcontact.HelpContactViewModel
import app.ui.binding.HelpAndContactBinding
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.augmentedreality.onboarding.ArOnboardingFragment
import kotlinx.coroutines.launch

/**
 * Activity that hosts the screen for one of the [HelpAndContactScreens].
 *
 * The activity expects an [Intent] carrying the [HelpAndContactScreens] (see [createIntent]). It shows the AR
 * onboarding for [HelpAndContactScreens.PANORAMA_INTRODUCTION] and the matching tip and trick screen (see
 * [HelpAndContactTipAndTrickFragment]) otherwise.
 */
class HelpAndContactActivity : BackAwareActivity() {

    companion object {
        /**
         * Creates an [Intent] for [HelpAndContactActivity] rendering the help & contact screen [helpScreen].
         */
        fun createIntent(context: Context, helpScreen: HelpAndContactScreens, hasContinueButton: Boolean): Intent {
            return Intent(context, HelpAndContactActivity::class.java).apply {
                // The keys written here must match the ones onCreate reads back, or the activity
                // gets no screen and no button flag.
                putExtra("EXTRA_AR_MODE", helpScreen)
                putExtra("EXTRA_HAS_CONTINUE_BUTTON", hasContinueButton)
            }
        }
    }

    /**
     * Null until onCreate stores the inflated binding; requireBinding relies on that assignment
     * having happened.
     */
    private var binding: HelpAndContactBinding? = null
     private val viewModel: HelpContactViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If the extra is missing or is not a HelpAndContactScreens, onCreate returns before any
        // layout is set.
        val helpScreens = intent.getSerializableExtra("EXTRA_AR_MODE") as? HelpAndContactScreens ?: return
        val hasContinueButton = intent.getBooleanExtra("EXTRA_HAS_CONTINUE_BUTTON", false)

        // Edge to edge layout management
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val binding = HelpAndContactBinding.inflate(layoutInflater).apply {
            // Inside apply, this is the new binding, so the listener sizes views of that same
            // binding on every inset dispatch.
            ViewCompat.setOnApplyWindowInsetsListener(root) { view, windowInsets ->
                applyWindowInsets(hasContinueButton, this, view, windowInsets)
            }
        }
        WindowCompat.getInsetsController(window, window.decorView).apply {
            // A light appearance asks for dark status and navigation bar icons over the
            // edge-to-edge content.
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        setContentView(binding.root)
        this.binding = binding

        if (hasContinueButton) {
            // Label, click action and completion of the continue button come from the view model
            lifecycleScope.launch {
                // Each label is a string resource id, resolved here to text. Like the other
                // collectors, it runs until the activity's lifecycle scope is cancelled on
                // destroy.
                viewModel.continueLabelFlow.collect { label ->
                    requireBinding().continueButton.setText(getString(label))
                }
            }

            // Bind onClickAction
            lifecycleScope.launch {
                viewModel.onClickActionFlow.collect { action ->
                    requireBinding().continueButton.setOnClickListener {
                        action()
                    }
                }
            }

            // Finish with RESULT_OK once the view model signals it
            lifecycleScope.launch {
                viewModel.visibleFlow.collect { visible ->
                    if (visible) {
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
        } else {
            // Without a continue button, hide its container and remove the bottom padding of the fragment container
            requireBinding().helpAndContactButtonContinueContainer.visibility = View.GONE
            requireBinding().helpAndContactFragmentContainer.apply {
                setPadding(paddingLeft, paddingTop, paddingRight, 0)
            }
        }

        // Closing always reports RESULT_CANCELED, whether or not a continue button exists.
        requireBinding().closeButton.setOnClickListener { closeWithCancel(it) }

        val screenFragment = when (helpScreens) {
            HelpAndContactScreens.PANORAMA_INTRODUCTION -> ArOnboardingFragment.newInstance(ArMode.AR)
            else -> HelpAndContactTipAndTrickFragment.newInstance(helpScreens)
        }
        supportFragmentManager
            .beginTransaction()
            .replace(R.id.help_and_contact_fragment_container, screenFragment)
            .commit()
    }

    /**
     * Throws a NullPointerException if called before onCreate has stored the binding.
     */
    private fun requireBinding(): HelpAndContactBinding {
        return binding!!
    }

    private fun closeWithCancel(view: View) {
        setResult(RESULT_CANCELED)
        finish()
    }

    private fun applyWindowInsets(
        hasContinueButton: Boolean,
        binding: HelpAndContactBinding,
        view: View,
        windowInsets: WindowInsetsCompat
    ): WindowInsetsCompat {
        // Includes the keyboard, so insets.bottom grows while the keyboard is shown.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        // The bottom padding is left as it is because the button container or the fragment
        // container absorbs the bottom inset instead.
        view.setPadding(insets.left, insets.top, insets.right, view.paddingBottom)

        if (hasContinueButton) {
            binding.helpAndContactButtonContinueContainer.apply {
                // A fixed 100 dp converted to pixels. For example, at density 2.0 this gives 200
                // px, and with a 48 px bottom inset the container becomes 248 px tall with 48 px
                // of bottom padding.
                val buttonHeight = (this@HelpAndContactActivity.resources.displayMetrics.density * 100).toInt()
                setHeight(buttonHeight + insets.bottom)
                setPadding(paddingLeft, paddingTop, paddingRight, insets.bottom)
            }
        } else {
            binding.helpAndContactFragmentContainer.apply {
                // This replaces the zero bottom padding set in onCreate with the current bottom
                // inset whenever insets are dispatched.
                setPadding(paddingLeft, paddingTop, paddingRight, insets.bottom)
            }
        }

        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }
}
