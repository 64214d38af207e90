package app.image.target

import android.graphics.drawable.Drawable

/**
 * Receives the drawables of an image request.
 */
interface TargetCallback {

	/** Receives the result drawable. */
	fun onSuccess(result: Drawable?) {}

	/** Receives the error drawable. */
	fun onError(error: Drawable?) {}

	/** Receives the placeholder drawable. */
	fun onPlaceholder(placeholder: Drawable?) {}
}
