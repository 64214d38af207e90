/*
 * Shows the onboarding welcome screen through a Compose view inside a shared layout. It gives the
 * activity-scoped view model a continue button whose action replaces this screen with the legal
 * screen. The view binding exists only from onViewCreated until onDestroyView.
 */
package ch.admin.swisstopo.onboarding

import android.os.Bundle
import android.view.View
import androidx.fragment.app.activityViewModels
import app.ui.binding.ComposeRootBinding
import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import onboarding.OnboardingComposables
import onboarding.OnboardingViewModel

class OnboardingFragment : BaseFragment(R.layout.fragment_compose_view) {

    private val viewModel by activityViewModels<OnboardingViewModel>()

    private var _binding: ComposeRootBinding? = null
    /**
     * Throws if read before onViewCreated or after onDestroyView, because the backing field is
     * null outside that span.
     */
    private val binding get() = _binding!!

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        _binding = ComposeRootBinding.bind(view.findViewById(R.id.composeContent))

        viewModel.setButton(R.string.continue_button) {
            launchOnboarding()
        }

        binding.composeView.setContent {
            OnboardingComposables.welcomeScreen()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun launchOnboarding() {
        OnboardingActivity.replaceFragment(
            parentFragmentManager,
            LegalFragment.newInstance()
        )
    }

    companion object {
        fun newInstance(): OnboardingFragment {
            return OnboardingFragment()
        }
    }

}
