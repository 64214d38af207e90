/*
 * Feeds vertical slide settings to the scene renderer: the system's scaled touch slop, a fixed 0.7
 * range and 0.25 target. Each slide percent becomes a zoom level through applyZoomLevel.
 */
package ch.admin.swisstopo.augmentedreality

import android.content.Context
import android.view.ViewConfiguration

class SliderCallback(
        context: Context,
        private val fragment: ArFragmentOpenGl,
) : ArSceneRenderer.VerticalSlideListener {

    private val touchSlopVal = ViewConfiguration.get(context).scaledTouchSlop.toFloat()

    override val touchSlop: Float get() = touchSlopVal

    override val slideRange: Float get() = 0.7f

    override val targetPercent: Float get() = 0.25f

    override fun setPercent(valuePc: Float) {
        fragment.applyZoomLevel(valuePc, true)
    }
}
