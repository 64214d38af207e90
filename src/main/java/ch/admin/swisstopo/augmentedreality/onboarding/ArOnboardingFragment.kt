/*
 * Fills an onboarding screen with texts and icons that depend on an ArMode, taken from the
 * fragment arguments or, if those give none, from the ArViewModel shared with the host activity.
 * onViewCreated picks a string or drawable for each view with a `when` per view, while onStart
 * hands the shared view model a button label and a click action. That action runs the companion's
 * checks: checkArAndContinue asks ArCoreSupport for AR availability, and onArCheckResult then
 * either performs the given ArModeAction or posts a result to the view model.
 */
package ch.admin.swisstopo.augmentedreality.onboarding

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import app.ar.math.ArCoreSupport
import app.ar.math.ArMode
import ch.admin.swisstopo.R
import app.ui2.BaseFragment
import util.ContextUtils
import ar.dorreria.ArModeAction
import ar.dorreria.ArViewModel

/**
 * Screen content comes from the layout passed to BaseFragment; this class only sets texts, images
 * and visibility inside it.
 */
class ArOnboardingFragment :
    BaseFragment(R.layout.fragment_ar_onboarding_content) {

    /**
     * Scoped to the activity, so the fragment and the activity share this instance, along with its
     * arMode, button and posted result.
     */
    private val onboardingViewModel: ArViewModel by activityViewModels()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A fragment from newInstance carries its mode in the arguments; one from createDefault
        // has none, so the mode already held by the view model is used.
        val arMode =
            (arguments
                ?.getSerializable(arModeKey) as? ArMode)
                ?: onboardingViewModel.arMode
        val headerView = findView(
            R.id.ar_onboarding_header
        ) as TextView
        // AR and VR share the header and the image; only the title below tells them apart.
        when (arMode) {
            ArMode.AR, ArMode.VR -> headerView.setText(R.string.ar_onboarding_title_poi)
            ArMode.MAP_3D -> headerView.setText(R.string.ar_onboarding_title_3D)
        }

        val imageView = view.requireViewById<ImageView>(
            R.id.ar_onboarding_img
        )
        when (arMode) {
            ArMode.AR, ArMode.VR -> imageView.setImageResource(R.drawable.img_ar_onboarding)
            ArMode.MAP_3D -> imageView.setImageResource(R.drawable.img_3d_onboarding)
        }

        val titleView = view.requireViewById<TextView>(
            R.id.ar_onboarding_title
        )
        // The title is the only text here with a separate string for each of the three modes.
        when (arMode) {
            ArMode.AR -> titleView.setText(R.string.ar_onboarding_header_panorama)
            ArMode.VR -> titleView.setText(R.string.ar_onboarding_header_poi)
            ArMode.MAP_3D -> titleView.setText(R.string.ar_onboarding_header_3D)
        }

        val descubtitle = view.requireViewById<TextView>(
            R.id.ar_onboarding_subtitle
        )
        descubtitle.setText(R.string.ar_onboarding_how_it_works_title)

        val desc1 = view.requireViewById<ViewGroup>(
            R.id.ar_onboarding_desc_1
        )
        // 0 is View.VISIBLE, so each description block shown this way is made visible before it is
        // filled.
        desc1.setVisibility(0)
        val icondesc1 =
            desc1.requireViewById<ImageView>(
                R.id.ar_onboarding_desc_icon
            )
        // The three description blocks reuse the same child ids, so each lookup is done on its own
        // block rather than on the root view.
        when (arMode) {
            ArMode.AR, ArMode.VR -> icondesc1.setImageResource(
                R.drawable.ic_ar_onboarding_ar
            )

            ArMode.MAP_3D -> icondesc1.setImageResource(R.drawable.ic_ar_onboarding_relief)
        }
        val descTextDesc1 =
            desc1.requireViewById<TextView>(
                R.id.ar_onboarding_desc_text
            )
        when (arMode) {
            ArMode.AR -> descTextDesc1.setText(R.string.ar_onboarding_how_it_works_panorma_modus)
            ArMode.VR -> descTextDesc1.setText(R.string.ar_onboarding_how_it_works_poi_modus)
            ArMode.MAP_3D -> descTextDesc1.setText(R.string.ar_onboarding_how_it_works_3D_modus)
        }

        val desc2 = view.requireViewById<ViewGroup>(
            R.id.ar_onboarding_desc_2
        )
        desc2.setVisibility(0)
        val iconDesc2 =
            desc2.requireViewById<ImageView>(
                R.id.ar_onboarding_desc_icon
            )
        // For VR and MAP_3D the second and third blocks show the same icons and texts; only AR
        // differs in blocks two and three.
        when (arMode) {
            ArMode.AR -> iconDesc2.setImageResource(R.drawable.ic_ar_onboarding_move)
            ArMode.VR, ArMode.MAP_3D -> iconDesc2.setImageResource(
                R.drawable.ic_ar_onboarding_up_down
            )
        }
        val descTextDesc2 =
            desc2.requireViewById<TextView>(
                R.id.ar_onboarding_desc_text
            )
        when (arMode) {
            ArMode.AR -> descTextDesc2.setText(R.string.ar_onboarding_how_it_works_calibration)
            ArMode.VR, ArMode.MAP_3D -> descTextDesc2.setText(R.string.ar_onboarding_how_it_works_swipe_up_down)
        }
        val desc3 = view.requireViewById<ViewGroup>(
            R.id.ar_onboarding_desc_3
        )
        desc3.setVisibility(0)
        val iconDesc3 =
            desc3.requireViewById<ImageView>(
                R.id.ar_onboarding_desc_icon
            )
        when (arMode) {
            ArMode.AR -> iconDesc3.setImageResource(R.drawable.ic_ar_onboarding_up)
            ArMode.VR, ArMode.MAP_3D -> iconDesc3.setImageResource(
                R.drawable.ic_ar_onboarding_move_phone
            )
        }
        val descTextdesc3 =
            desc3.requireViewById<TextView>(
                R.id.ar_onboarding_desc_text
            )
        when (arMode) {
            ArMode.AR -> descTextdesc3.setText(R.string.ar_onboarding_how_it_works_swipe_up_down)
            ArMode.VR, ArMode.MAP_3D -> descTextdesc3.setText(R.string.ar_onboarding_how_it_works_rundumblick)
        }
        // The tip section is made visible only for AR and MAP_3D and is otherwise left as the
        // layout has it; the VR branches below never run under this condition but keep each `when`
        // exhaustive.
        if (arMode == ArMode.AR || arMode == ArMode.MAP_3D) {
            val hintTitle =
                view.requireViewById<TextView>(
                    R.id.ar_onboarding_hint_subtitle
                )
            hintTitle.setVisibility(0)
            hintTitle.setText(R.string.ar_onboarding_tipp_title)

            val hintDesc = view.requireViewById<ViewGroup>(
                R.id.ar_onboarding_hint_desc
            )
            hintDesc.setVisibility(0)
            val hitIcon =
                hintDesc.requireViewById<ImageView>(
                    R.id.ar_onboarding_desc_icon
                )
            // Example: in MAP_3D this block shows the layers icon with the map layer tip, and in
            // AR the pin info icon with the POI tip.
            when (arMode) {
                ArMode.AR -> hitIcon.setImageResource(R.drawable.ic_pin_info_cropped)
                ArMode.VR -> hitIcon.setImageResource(
                    R.drawable.ic_ar_onboarding_ar
                )

                ArMode.MAP_3D -> hitIcon.setImageResource(
                    R.drawable.ic_ar_onboarding_layers
                )
            }
            val descTextHitIcon =
                hintDesc.requireViewById<TextView>(
                    R.id.ar_onboarding_desc_text
                )
            when (arMode) {
                ArMode.AR -> descTextHitIcon.setText(R.string.ar_onboarding_tipp_poi)
                ArMode.VR, ArMode.MAP_3D -> descTextHitIcon.setText(
                    R.string.ar_onboarding_tipp_map_layer
                )
            }
        }

        // The data usage section is made visible in every mode; only its text changes with the
        // mode.
        view.requireViewById<ViewGroup>(R.id.ar_onboarding_add_section)
            .setVisibility(0)
        val addDesubtitle =
            view.requireViewById<TextView>(
                R.id.ar_onboarding_add_section_subtitle
            )
        addDesubtitle.setText(R.string.ar_onboarding_data_usage_title)


        // Despite its name, this holds the description block, whose icon is the same in every
        // mode.
        val addDesTitle =
            view.requireViewById<ViewGroup>(
                R.id.ar_onboarding_add_desc
            )
        addDesTitle
            .requireViewById<ImageView>(R.id.ar_onboarding_desc_icon)
            .setImageResource(R.drawable.ic_ar_onboarding_data)

        val desTextAddDesc =
            addDesTitle.requireViewById<TextView>(
                R.id.ar_onboarding_desc_text
            )
        // Each mode's string holds the {SIZE} token, which is replaced with the literal text
        // "15–20"; if a string lacks the token, it is shown unchanged.
        when (arMode) {
            ArMode.AR -> desTextAddDesc.setText(
                getString(R.string.ar_onboarding_data_usage_panorama)
                    .replace(PLACEHOLDER_SIZE, "15–20")
            )

            ArMode.VR -> desTextAddDesc.setText(
                getString(R.string.ar_onboarding_data_usage_poi)
                    .replace(PLACEHOLDER_SIZE, "15–20")
            )

            ArMode.MAP_3D -> desTextAddDesc.setText(
                getString(R.string.ar_onboarding_data_usage_3D)
                    .replace(PLACEHOLDER_SIZE, "15–20")
            )
        }
    }

    /**
     * The button label and action are set on every start, so they reflect whether ARCore is
     * installed and location is available at that moment.
     */
    override fun onStart() {
        super.onStart()
        // With no attached context, nothing is set and the view model keeps its previous button.
        val context = context ?: return

        val hasArCore: Boolean = ArCoreSupport.isInstalled(context)
        val isPoiMode = ContextUtils.isLocationAvailable(context)
        // Both checks must pass for the "try AR" label; for example, with ARCore installed but
        // location unavailable, the plain continue label is used.
        val buttonText: Int = if (hasArCore &&  isPoiMode) {
            R.string.ar_onboarding_button_try_ar
        } else {
            R.string.continue_button
        }

        // The lambda captures the context read at this onStart and this fragment, and runs the
        // checks only when the view model invokes it with an ArModeAction.
        onboardingViewModel.setButton(buttonText) { onboardingInterface ->
            checkArAndContinue(
                context,
                this@ArOnboardingFragment,
                onboardingInterface
            )
        }
    }

    companion object {
        /**
         * Token replaced in the data usage strings in onViewCreated.
         */
        private val PLACEHOLDER_SIZE = "{SIZE}"

        /**
         * Key shared by newInstance, which writes the mode, and onViewCreated, which reads it
         * back.
         */
        private val arModeKey: String
            get() {
                return "AR_MODE_KEY"
            }

        /**
         * Leaves the arguments empty, so the mode comes from the shared view model.
         */
        fun createDefault(): ArOnboardingFragment {
            return ArOnboardingFragment()
        }

        /**
         * The mode is stored as a Serializable in the arguments.
         */
        fun newInstance(arMode: ArMode): ArOnboardingFragment {
            val fragment = ArOnboardingFragment()
            val bundle = Bundle()
            bundle.putSerializable(arModeKey, arMode)
            fragment.setArguments(bundle)
            return fragment
        }

        /**
         * Starts the asynchronous availability check; the continuation happens only in one of the
         * two callbacks passed below.
         */
        fun checkArAndContinue(
            context: Context,
            fragment: ArOnboardingFragment,
            onboardingInterface: ArModeAction
        ) {
            // The first callback gets the availability flag; the second runs when the check fails
            // outright.
            ArCoreSupport.checkAvailability(
                context,
                { isArAvailable: Boolean ->
                    onArCheckResult(
                        context,
                        onboardingInterface,
                        fragment,
                        isArAvailable
                    )
                },
                {
                    // Without ARCore support onboarding ends as cancelled, as on the ARCore page.
                    fragment.onboardingViewModel.postResult(false)
                })
        }

        /**
         * Decides between carrying on with the given action and ending onboarding with a positive
         * result.
         */
        fun onArCheckResult(
            context: Context,
            onboardingInterface: ArModeAction,
            fragment: ArOnboardingFragment,
            isArAvailable: Boolean
        ) {
            // The action runs when AR is available or location is unavailable; for example, AR
            // unavailable with location available skips the action and posts true instead.
            if (isArAvailable || !ContextUtils.isLocationAvailable(
                    context
                )
            ) {
                onboardingInterface.perform()
            } else {
                fragment.onboardingViewModel.postResult(true)
            }
        }
    }
}
