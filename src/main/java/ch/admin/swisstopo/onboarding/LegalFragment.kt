/*
 * The last onboarding page. It holds an analytics opt-in checkbox whose changes update the
 * preference, analytics tracking and Sentry together. It also provides a privacy link that opens
 * in an external viewer. The shared finish button makes sure those settings match the checkbox,
 * marks onboarding as finished and starts MainActivity in a fresh task.
 */
package ch.admin.swisstopo.onboarding

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.analytics.AnalyticsManager
import app.analytics.SentryInitializer
import app.storage.AppPreferences
import app.ui2.BaseFragment
import ch.admin.swisstopo.MainActivity
import ch.admin.swisstopo.R
import onboarding.OnboardingViewModel

class LegalFragment : BaseFragment(R.layout.fragment_onboarding_legal) {

    private val viewModel by activityViewModels<OnboardingViewModel>()
    private lateinit var settings: AppPreferences

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val appPrefs = AppPreferences.get(view.context)

        // configure checkbox and add listener
        val analyticsCheckBox = view.requireViewById<CheckBox>(R.id.analytics_checkbox)
        // The box starts unchecked each time the view is created, whatever is stored. It is set
        // before the listener is attached, so no change is reported here.
        analyticsCheckBox.isChecked = false
        analyticsCheckBox.setOnCheckedChangeListener { _, isChecked ->
            run {
                // All three settings are switched together so they stay in step.
                appPrefs.setAnalyticsEnabled(isChecked)
                AnalyticsManager.setTrackingEnabled(isChecked)
                SentryInitializer.setEnabled(isChecked)
            }
        }

        // onclick listener for privacy link
        val privacyLink = view.requireViewById<TextView>(R.id.privacy_link).apply {
            // Adds underlining while keeping the existing paint flags.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setOnClickListener {
                val uri = Uri.parse(getString(R.string.imprint_legal_info_privacy_link_url))
                val intent = Intent("android.intent.action.VIEW", uri)
                // The intent is started only when some activity can handle it, which avoids
                // ActivityNotFoundException.
                if (intent.resolveActivity(requireContext().packageManager) != null) {
                    startActivity(intent)
                }
            }
        }

        // add button listener
        viewModel.setButton(R.string.onboarding_finish_button) {
            // Writes only when the stored value differs. For example, true stored from an earlier
            // run with the box still unchecked writes false.
            if (appPrefs.getAnalyticsEnabled() != analyticsCheckBox.isChecked) {
                appPrefs.setAnalyticsEnabled(analyticsCheckBox.isChecked)
                AnalyticsManager.setTrackingEnabled(analyticsCheckBox.isChecked)
                SentryInitializer.setEnabled(analyticsCheckBox.isChecked)
            }
            appPrefs.setOnboardingFinished()
            val intent = Intent(activity, MainActivity::class.java).apply {
                // Clearing the task removes onboarding, so Back from MainActivity does not return
                // here.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            }
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        settings = AppPreferences.get(requireActivity())
    }

    companion object {
        /**
         * The simple class name, "LegalFragment".
         */
        val TAG = LegalFragment::class.java.simpleName

        fun newInstance(): LegalFragment {
            return LegalFragment()
        }
    }
}
