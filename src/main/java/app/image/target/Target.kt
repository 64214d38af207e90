package app.image.target

import android.view.View

/**
 * A [TargetCallback] that is bound to a [View].
 */
interface Target<out T : View> : TargetCallback {

	/** The view this target updates. */
	val view: T
}
