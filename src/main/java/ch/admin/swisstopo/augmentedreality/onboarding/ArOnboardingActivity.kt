/*
 * Hosts AR onboarding for the ArMode passed in the intent. It builds a pager that cannot be
 * swiped, with one intro page plus a page for each unmet requirement (ARCore, camera). One shared
 * button shows whatever label and click action the current page posts to the ArViewModel. Pages
 * end the flow either by posting resultEvent or by calling perform past the last page. Both paths
 * reach finishWithResult, which on success records completion in AppPreferences and returns the
 * mode, and otherwise sets RESULT_CANCELED.
 */
package ch.admin.swisstopo.augmentedreality.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.ar.math.ArCoreSupport
import app.ar.math.ArMode
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import app.ui.binding.ActivityArOnboardingBinding
import app.storage.AppPreferences
import util.PermissionUtils
import ar.dorreria.ArModeAction
import ar.dorreria.ArViewModel

class ArOnboardingActivity : BackAwareActivity(), ArModeAction {

    /**
     * The fragments obtain this same instance through activityViewModels.
     */
    private val viewModel: ArViewModel by viewModels()

    /**
     * Replaced in onCreate by the real count, and perform compares against it.
     */
    private var pagerPageCount = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.enableEdgeToEdge(window)

        (intent.getSerializableExtra(EXTRA_AR_MODE) as? ArMode)?.let { viewModel.arMode = it } ?: run {
            // A missing extra, or one that is not an ArMode, cancels before any content is set;
            // the return skips the rest of setup.
            finishWithResult(false)
            return
        }

        val binding = ActivityArOnboardingBinding.inflate(layoutInflater)
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyWindowInsets)

        setContentView(binding.root)
        val windowInsetsController =
            WindowCompat.getInsetsController(window, window.decorView)
        windowInsetsController.apply {
            isAppearanceLightStatusBars = true
            isAppearanceLightNavigationBars = true
        }

        val arAvailable = ArCoreSupport.isInstalled(this)
        val arCameraPermission = PermissionUtils.hasCameraPermission(this)
        // intro page plus one page for each requirement that is not yet met
        pagerPageCount = 1 + (if (arAvailable) 0 else 1) + (if (arCameraPermission) 0 else 1)
        val adapter = PagerAdapter(this, pagerPageCount, arAvailable, arCameraPermission)
        requireViewById<ViewPager2>(R.id.ar_onboarding_viewpager).apply {
            this.adapter = adapter
            // With swiping disabled, pages change only through perform.
            this.isUserInputEnabled = false
        }

        requireViewById<View>(R.id.ar_onboarding_button_close).setOnClickListener {
            finishWithResult(false)
        }

        val buttonLabel: Button = requireViewById(R.id.ar_onboarding_continue_button)
        viewModel.buttonLabel.observe(this) { label ->
            buttonLabel.post {
                buttonLabel.setText(label)
            }
        }
        // Each new action replaces the previous click listener, and the activity is passed as the
        // ArModeAction so a page can advance the pager.
        viewModel.onClickAction.observe(this) { onClickListener ->
            buttonLabel.setOnClickListener {
                onClickListener.invoke(this)
            }
        }

        // The pages post true or false here, and either value ends the activity.
        viewModel.resultEvent.observe(this) { result ->
            finishWithResult(result)
        }
    }

    override fun perform() {
        val viewPager = requireViewById<ViewPager2>(R.id.ar_onboarding_viewpager)
        // The next index is clamped to the page count. Example: with 2 pages and currentItem 1,
        // nextPageIndex is 2, which is not below 2, so onboarding finishes with success.
        val nextPageIndex = Math.min(
            viewPager.currentItem + 1,
            pagerPageCount
        )
        if (nextPageIndex >= pagerPageCount) {
            finishWithResult(true)
            return
        }
        viewPager.currentItem = nextPageIndex
    }

    private inner class PagerAdapter(
        fragmentActivity: FragmentActivity,
        private val numPages: Int,
        private val arCoreReady: Boolean,
        private val cameraReady: Boolean,
    ) : FragmentStateAdapter(fragmentActivity) {
        override fun getItemCount(): Int = numPages

        /**
         * Positions follow the count from onCreate. Position 1 is the ARCore page only when ARCore
         * is missing, and is otherwise the camera page. Position 2 exists only when both are
         * missing, so it is always the camera page.
         */
        override fun createFragment(position: Int): Fragment = when (position) {
            0 -> ArOnboardingFragment.createDefault()
            1 -> if (arCoreReady) {
                ArCameraOnboardingFragment.create()
            } else {
                ArCoreOnboardingFragment.create()
            }
            2 -> if (cameraReady) {
                error("Illegal number of pages (3) for camera ready")
            } else {
                ArCameraOnboardingFragment.create()
            }
            else -> error("Illegal number of pages (3+) for ar onboarding")
        }
    }

    private fun applyWindowInsets(view: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Pads the root by the status bar and display cutout insets only; navigation bar insets
        // are not applied.
        val statusBarAndCutoutInsets = windowInsets.getInsets(
            WindowInsetsCompat.Type.statusBars()
                    or WindowInsetsCompat.Type.displayCutout()
        )

        view.setPadding(
            statusBarAndCutoutInsets.left,
            statusBarAndCutoutInsets.top,
            statusBarAndCutoutInsets.right,
            statusBarAndCutoutInsets.bottom
        )

        // The insets are returned unconsumed, so child views still receive them.
        return windowInsets
    }

    companion object {

        private const val EXTRA_AR_MODE = "EXTRA_AR_MODE"
        private const val RESULT_AR_MODE = "RESULT_AR_MODE"

        fun createIntent(context: Context, arMode: ArMode): Intent {
            val intent = Intent(context, ArOnboardingActivity::class.java)
            intent.putExtra(EXTRA_AR_MODE, arMode)
            return intent
        }

        /**
         * Same as createIntent.
         */
        fun getIntent(context: Context, arMode: ArMode): Intent = createIntent(context, arMode)
    }

    private fun finishWithResult(success: Boolean) {
        val intent = Intent()
        // Only a successful finish marks onboarding as done for this mode and puts the mode in the
        // result intent.
        if (success) {
            AppPreferences.getInstance(this@ArOnboardingActivity).markArOnboardingFinished(viewModel.arMode)
            intent.putExtra(RESULT_AR_MODE, viewModel.arMode)
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
        finish()
    }

    /**
     * Back behaves like the close button and cancels.
     */
    override fun onBackPressed() {
        finishWithResult(false)
    }
}
