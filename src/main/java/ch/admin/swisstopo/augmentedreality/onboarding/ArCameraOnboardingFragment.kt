/*
 * Shows the camera-permission onboarding page and drives the activity's shared continue button
 * through the activity-scoped ArViewModel. onViewCreated fills the shared layout, choosing the
 * header and the first description text by viewModel.arMode. onResume sets the button label and
 * click handler. A click either posts a success result or asks for the camera permission.
 * onRequestPermissionsResult then posts true or false, or opens the app settings, so the host
 * activity's resultEvent observer decides how onboarding ends.
 */
package ch.admin.swisstopo.augmentedreality.onboarding

import android.Manifest
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ar.math.ArMode
import app.ui2.BaseFragment
import ch.admin.swisstopo.R
import util.PermissionUtils
import ar.dorreria.ArModeAction
import ar.dorreria.ArViewModel

class ArCameraOnboardingFragment : BaseFragment(R.layout.fragment_ar_onboarding_content) {

    /**
     * Activity-scoped, so the label, click action and result set here reach the same instance that
     * ArOnboardingActivity observes.
     */
    private val viewModel: ArViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val arMode = viewModel.arMode
        val header: TextView = findView(R.id.ar_onboarding_header)
        // An exhaustive when over ArMode: AR and VR share the POI title, MAP_3D gets the 3D title.
        // Adding an enum value breaks compilation here until a branch is added.
        header.setText(
            when (arMode) {
                ArMode.AR, ArMode.VR -> R.string.ar_onboarding_title_poi
                ArMode.MAP_3D -> R.string.ar_onboarding_title_3D
            }
        )

        view.requireViewById<ImageView>(R.id.ar_onboarding_img).setImageResource(R.drawable.img_ar_onboarding_camera)
        view.requireViewById<TextView>(R.id.ar_onboarding_title).setText(R.string.ar_onboarding_camera_title)
        // The subtitle is hidden because this page uses only the title and two description rows of
        // the shared layout.
        view.requireViewById<TextView>(R.id.ar_onboarding_subtitle).visibility = View.GONE
        view.requireViewById<ViewGroup>(R.id.ar_onboarding_desc_1).also { descriptionView ->
            descriptionView.visibility = View.VISIBLE
            descriptionView.requireViewById<ImageView>(R.id.ar_onboarding_desc_icon)
                .setImageResource(R.drawable.ic_ar_onboarding_panorama)
            val textView = descriptionView.requireViewById<TextView>(R.id.ar_onboarding_desc_text)
            // AR and VR share a header but get different texts here: AR shows the panorama text,
            // MAP_3D the 3D text, and VR the POI text.
            val textResId = when (arMode) {
                ArMode.AR -> R.string.ar_onboarding_camera_permission_panorama
                ArMode.MAP_3D -> R.string.ar_onboarding_camera_permission_3D
                ArMode.VR -> R.string.ar_onboarding_camera_permission_poi
            }
            textView.setText(textResId)
        }
        view.requireViewById<ViewGroup>(R.id.ar_onboarding_desc_2).also { descriptionView ->
            descriptionView.visibility = View.VISIBLE
            descriptionView.requireViewById<ImageView>(R.id.ar_onboarding_desc_icon)
                .setImageResource(R.drawable.ic_ar_onboarding_camera)
            val textView = descriptionView.requireViewById<TextView>(R.id.ar_onboarding_desc_text)
            textView.setText(R.string.ar_onboarding_camera_permission_general)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Ignores results for any request code other than the one sent by handleCameraFlow.
        if (requestCode == RC_CAMERA_PERMISSION) {
            // If the fragment is no longer attached, activity is null and the result is dropped.
            activity?.run {
                if (PermissionUtils.hasCameraPermission(this)) {
                    viewModel.postResult(true)
                } else {
                    // A true rationale flag means the user denied but can be asked again, so a
                    // false result is posted and the host finishes as cancelled. Otherwise no
                    // result is posted and the app settings are opened instead.
                    if (this@ArCameraOnboardingFragment.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                        viewModel.postResult(false)
                    } else {
                        // user selected "never ask again" - forward user to settings manually
                        PermissionUtils.openAppSettings(this)
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Recomputed on every resume, for example after returning from the app settings, so the
        // label follows the current permission state: missing shows the alert title, granted shows
        // the finish label.
        val labelResourceId =
            if (!PermissionUtils.hasCameraPermission(activity)) R.string.camera_permission_alert_title
            else R.string.onboarding_finish_button
        viewModel.setButton(labelResourceId) { handleCameraFlow(it) }
    }

    private fun handleCameraFlow(viewPager: ArModeAction) {
        // With no attached activity, the click does nothing.
        val contextValue = activity ?: return
        if (PermissionUtils.hasCameraPermission(contextValue)) {
            viewModel.postResult(true)
        } else {
            // The answer arrives asynchronously in onRequestPermissionsResult with this request
            // code.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), RC_CAMERA_PERMISSION)
        }
    }

    companion object {
        /**
         * Must match the check in onRequestPermissionsResult.
         */
        private const val RC_CAMERA_PERMISSION = 4
        fun create() = ArCameraOnboardingFragment()
    }
}
