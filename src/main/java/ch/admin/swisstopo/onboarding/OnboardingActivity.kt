/*
 * Hosts the onboarding pages in one container under a mountain panorama and a single continue
 * button. The pages own no button; they set its label and click action through the shared
 * OnboardingViewModel, which this activity observes. Pages are swapped with replaceFragment, and
 * each change to the back stack scrolls the panorama to a position derived from the stack depth,
 * so moving forward pans right and going back pans left. The first page and the entry animations
 * are added only on a fresh start. The root view is padded by the system bar and keyboard insets.
 */
package ch.admin.swisstopo.onboarding

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.extensions.dpToPx
import app.ui.binding.OnboardingBinding
import app.ui2.BackAwareActivity
import ch.admin.swisstopo.R
import ch.admin.swisstopo.views.PanoramaImageView
import onboarding.OnboardingViewModel

class OnboardingActivity : BackAwareActivity() {

    private val viewModel by viewModels<OnboardingViewModel>()

    companion object {
        fun replaceFragment(fragmentManager: FragmentManager, fragment: Fragment) {
            // Adding to the back stack lets Back return to the previous page and raises
            // backStackEntryCount, which sets the panorama position.
            fragmentManager.beginTransaction().setCustomAnimations(R.anim.page_show_enter,  R.anim.page_show_exit, R.anim.page_pop_enter, R.anim.page_pop_exit)
                .replace(R.id.onboarding_fragment_container, fragment)
                .addToBackStack(null).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = OnboardingBinding.inflate(layoutInflater)
        // The insets listener is attached before the content is set, so the first inset dispatch
        // is handled.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root, ::applyWindowInsets)
        setContentView(binding.root)

        // light status & navigation bar
        val insetsController = WindowCompat.getInsetsController(window, window.decorView)
        // Dark bar icons are used against the light backgrounds.
        insetsController.isAppearanceLightStatusBars = true
        insetsController.isAppearanceLightNavigationBars = true

        val mountainPanoramaImageView = requireViewById<PanoramaImageView>(R.id.onboarding_mountain_panorama)
        val continueButton = requireViewById<Button>(R.id.onboarding_continue_button)
        // After recreation the FragmentManager restores the current page itself, so adding the
        // first page again would stack a duplicate; the entry animations are also skipped then.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.onboarding_fragment_container, OnboardingFragment.newInstance())
                .commit()

            // animate panorama and button
            mountainPanoramaImageView.translationY = 20.dpToPx.toFloat()
            // The panorama starts 20 dp lower and slides up; a ViewPropertyAnimator starts on its
            // own without start().
            mountainPanoramaImageView.animate()
                .translationY(0f)
                .setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                .setInterpolator(DecelerateInterpolator())

            // The button starts 30 dp lower than its final place, farther down than the panorama,
            // and slides up the same way.
            continueButton.translationY = 30.dpToPx.toFloat()
            continueButton.animate()
                .translationY(0f)
                .setDuration(resources.getInteger(android.R.integer.config_mediumAnimTime).toLong())
                .setInterpolator(DecelerateInterpolator())
        }

        // This is registered on every onCreate, so after recreation the scroll is again computed
        // from the restored stack depth.
        supportFragmentManager.addOnBackStackChangedListener {
            scrollPanorama(this, mountainPanoramaImageView)
        }

        viewModel.labelRes.observe(this) { labelRes ->
            continueButton.setText(labelRes)
        }

        // The click listener is replaced on each new action, so the button always runs the current
        // page's action.
        viewModel.clickAction.observe(this) { action ->
            continueButton.setOnClickListener {
                action()
            }
        }
    }

    private fun applyWindowInsets(root: View, windowInsets: WindowInsetsCompat): WindowInsetsCompat {
        // Including the keyboard insets lifts the content above the keyboard; the insets are
        // returned unconsumed for child views.
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())
        root.updatePadding(left = insets.left, top = insets.top, right = insets.right, bottom = insets.bottom)
        return windowInsets
    }

    /**
     * The multiplication happens before the integer division. For example, a width of 1080 with 2
     * entries gives 360. The animation runs from the current scrollX, so a smaller count scrolls
     * back left.
     */
    private fun scrollPanorama(activity: OnboardingActivity, mountainPanoramaImageView: PanoramaImageView) {
        // scroll by a sixth of the window width per back stack entry
        val target = activity.window.decorView.width * activity.supportFragmentManager.backStackEntryCount / 6
        ObjectAnimator.ofInt(mountainPanoramaImageView, "scrollX", mountainPanoramaImageView.scrollX, target).apply {
            duration = activity.resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
            interpolator = AccelerateDecelerateInterpolator()
            start()
        }
    }
}
