/*
 * Shows each placeholder, error or result drawable through the subclass's drawable property and
 * setDrawable. It keeps an Animatable drawable running only while the observed lifecycle is
 * started. Each swap stops the outgoing animation, installs the new drawable, then starts or stops
 * it according to the started flag.
 */
package app.image.target

import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import callback.CallbackTarget

/**
 * A [Target] that shows each received drawable and starts or stops [Animatable] drawables
 * with the lifecycle.
 */
abstract class DrawableTarget<out T : View> : Target<T>, CallbackTarget, DefaultLifecycleObserver {

	/**
	 * Stays false until onStart, so a drawable set before then is stopped rather than started.
	 */
	private var isStarted = false

	override fun onSuccess(result: Drawable?) {
		updateDrawable(result)
	}

	override fun onError(error: Drawable?) {
		updateDrawable(error)
	}

	override fun onPlaceholder(placeholder: Drawable?) {
		updateDrawable(placeholder)
	}

	fun updateAnimation() {
		(drawable as? Animatable)?.let {
			when {
				isStarted -> it.start()
				else -> it.stop()
			}
		}
	}

	fun updateDrawable(drawable: Drawable?) {
		(this.drawable as? Animatable)?.stop()
		setDrawable(drawable)
		updateAnimation()
	}

	override fun onStart(owner: LifecycleOwner) {
		isStarted = true
		updateAnimation()
	}

	override fun onStop(owner: LifecycleOwner) {
		isStarted = false
		updateAnimation()
	}

	abstract val drawable: Drawable?

	abstract fun setDrawable(value: Drawable?)
}
