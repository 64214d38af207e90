/*
 * Shows one of three help or onboarding Compose screens, chosen by a HelpScreen value passed in
 * the fragment arguments. newInstance stores that value, and onViewCreated reads it back, binds
 * the compose view and renders the screen inside SwisstopoTheme. Two of the screens register a
 * button on the activity-scoped HelpContactViewModel. A click on that button marks the matching
 * onboarding as finished in AppPreferences and then calls showButton.
 */
package ch.admin.swisstopo.helpcontact

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.fragment.app.activityViewModels
import app.helpcontact.AppIntroduction
import app.helpcontact.HelpContactViewModel
import helpcontact.HelpAndContactScreens as HelpScreen
import app.helpcontact.MapMaterialIntroduction
import app.helpcontact.GarroVanIntroduction
import app.storage.AppPreferences
import app.theme.SwisstopoTheme
import app.ui.binding.ComposeRootBinding
import app.ui2.BaseFragment
import ch.admin.swisstopo.R

class HelpAndContactTipAndTrickFragment :
    BaseFragment(R.layout.fragment_compose_view) {
    companion object {
        /**
         * Stores the screen under the key that onViewCreated reads back; a fragment built without
         * it composes with a null screen and throws in composeHelpScreen.
         */
        fun newInstance(helpScreen: HelpScreen) = HelpAndContactTipAndTrickFragment().apply {
            arguments = Bundle().apply {
                putSerializable("KEY_HELP_SCREEN", helpScreen)
            }
        }
    }

    /**
     * Set only between onViewCreated and onDestroyView, so requireBinding fails outside that
     * window.
     */
    private var binding: ComposeRootBinding? = null

    private fun requireBinding(): ComposeRootBinding = checkNotNull(binding)

    /**
     * Scoped to the host activity, so the button registered here is set on the activity's model
     * rather than on this fragment.
     */
    private val viewModel: HelpContactViewModel by activityViewModels()
    /**
     * First read inside a click handler, after attach, when requireContext no longer throws.
     */
    private val helper by lazy { requireContext().createHelper() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val helpScreen = arguments?.getSerializable("KEY_HELP_SCREEN") as? HelpScreen
        this@HelpAndContactTipAndTrickFragment.binding =
            ComposeRootBinding.bind(view.findViewById(R.id.composeContent))
        requireBinding().composeView.apply {
            setContent { this@HelpAndContactTipAndTrickFragment.composeRoot(helpScreen) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @Composable
    private fun composeRoot(helpScreen: HelpScreen?) {
        SwisstopoTheme {
            composeHelpScreen(helpScreen)
        }
    }

    @Composable
    private fun composeHelpScreen(helpScreen: HelpScreen?) {
        when (helpScreen) {
            HelpScreen.APP_INTRODUCTION -> AppIntroduction()
            HelpScreen.SMART_DRAWING -> {
                // Remembered across recompositions and kept in the range 0 to totalSteps.
                val currentStep = remember { mutableIntStateOf(0) }
                val totalSteps = 3
                // Runs again on each composition of this branch, so the label follows the step:
                // steps 0, 1 and 2 show continue, and step 3 shows try now.
                viewModel.setButton(if (currentStep.intValue < totalSteps) R.string.continue_button else R.string.onboarding_button_try_now) {
                    advanceStep(currentStep, totalSteps)
                }
                GarroVanIntroduction(currentStep)

            }

            HelpScreen.MAP_INTRODUCTION -> {
                viewModel.setButton(R.string.onboarding_button_try_now) {
                    onTryNowClicked()
                }
                MapMaterialIntroduction()
            }

            else -> throw IllegalArgumentException("This enum value ${helpScreen?.name} does not correspond to a valid Composable")
        }
    }

    // Moves to the next step, or finishes the onboarding once the last step was reached
    private fun advanceStep(currentStep: MutableIntState, totalSteps: Int) {
        // With totalSteps 3, the first three clicks move the step from 0 to 1, 2 and then 3, and
        // the fourth click finishes instead of advancing.
        if (currentStep.intValue == totalSteps) {
            helper.setGarroVanOnboardingFinished()
            viewModel.showButton()
        } else {
            currentStep.intValue = (currentStep.intValue + 1).coerceAtMost(totalSteps)
        }
    }

    private fun onTryNowClicked() {
        helper.setMapLayerDataOnboardingFinished()
        viewModel.showButton()
    }

    private fun Context.createHelper() = AppPreferences[this]
}
