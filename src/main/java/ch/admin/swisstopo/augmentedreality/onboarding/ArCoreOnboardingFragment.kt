/*
 * Shows the ARCore onboarding page and, on each resume, labels the shared button from ARCore's
 * availability and camera access. A click runs ArCoreSupport.checkSupport. Its first callback
 * requests an install when given true, posts success when camera access was present, and otherwise
 * moves the pager on through ArModeAction. Its second callback posts failure. Results go through
 * the activity-scoped ArViewModel that ArOnboardingActivity observes.
 */
package ch.admin.swisstopo.augmentedreality.onboarding

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ar.math.ArCoreSupport
import app.ar.math.ArMode
import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import com.google.ar.core.ArCoreApk
import util.PermissionUtils
import ar.dorreria.ArModeAction
import ar.dorreria.ArViewModel

class ArCoreOnboardingFragment : BaseFragment(R.layout.fragment_ar_onboarding_content) {

    private val viewModel: ArViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val header: TextView = findView(R.id.ar_onboarding_header)
        header.setText(
            when (viewModel.arMode) {
                ArMode.AR, ArMode.VR -> R.string.ar_onboarding_title_poi
                ArMode.MAP_3D -> R.string.ar_onboarding_title_3D
            }
        )

        view.requireViewById<ImageView>(R.id.ar_onboarding_img).setImageResource(R.drawable.img_ar_onboarding)
        view.requireViewById<TextView>(R.id.ar_onboarding_title).setText(R.string.ar_onboarding_android_arcore_title)
        view.requireViewById<TextView>(R.id.ar_onboarding_subtitle).visibility = View.GONE
        view.requireViewById<ViewGroup>(R.id.ar_onboarding_desc_1).also { descriptionView ->
            val iconView = descriptionView.requireViewById<ImageView>(R.id.ar_onboarding_desc_icon)
            val textView = descriptionView.requireViewById<TextView>(R.id.ar_onboarding_desc_text)
            descriptionView.visibility = View.VISIBLE
            iconView.setImageResource(R.drawable.ic_google_ar)
            textView.setText(R.string.ar_onboarding_android_arcore_text)
        }
    }

    override fun onResume() {
        super.onResume()
        // Without a context, the button keeps whatever label and action were set before.
        val context = context ?: return
        val hasCameraAccess = PermissionUtils.hasCameraAccess(context)
        val installStatus = ArCoreApk.getInstance().checkAvailability(context)
        // Only the label depends on availability; every state runs the same click handler. Any
        // state outside the three listed, including not-yet-determined or unsupported ones, falls
        // to the cancel label.
        val labelResourceId = when(installStatus) {
            ArCoreApk.Availability.SUPPORTED_NOT_INSTALLED -> R.string.ar_onboarding_android_arcore_install_button

            ArCoreApk.Availability.SUPPORTED_APK_TOO_OLD -> R.string.ar_onboarding_android_arcore_update_button

            // Example: ARCore installed but no camera access gives the continue label, and a click
            // then advances to the camera page.
            ArCoreApk.Availability.SUPPORTED_INSTALLED -> if (hasCameraAccess) R.string.onboarding_finish_button
            else R.string.continue_button

            else -> R.string.cancel_button
        }
        // hasCameraAccess is captured at resume time, so the click uses that snapshot rather than
        // checking again.
        viewModel.setButton(labelResourceId) {
            handleArCoreRequest(hasCameraAccess, it)
        }
    }

    private fun handleArCoreRequest(hasCameraAccess: Boolean, viewPager: ArModeAction) {
        val host = activity ?: return
        ArCoreSupport.checkSupport(
            host,
            {
                // The branches are tested in order, so a true flag requests an install even when
                // camera access is already granted.
                when {
                    it -> ArCoreSupport.requestInstall(host)
                    hasCameraAccess -> viewModel.postResult(true)
                    else -> viewPager.perform()
                }
            },
            {
                // Posting false makes the host finish with RESULT_CANCELED.
                viewModel.postResult(false)
            }
        )
    }

    companion object {
        fun create() = ArCoreOnboardingFragment()
    }
}
