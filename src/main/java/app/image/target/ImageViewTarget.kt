/*
 * Adapts DrawableTarget to an ImageView by reading and writing the view's drawable. Equality and
 * hashing follow the wrapped view, so two targets for the same ImageView compare equal.
 */
package app.image.target

import android.graphics.drawable.Drawable
import android.widget.ImageView

/**
 * A [DrawableTarget] that handles drawables for an [ImageView].
 */
open class ImageViewTarget(override val view: ImageView) : DrawableTarget<ImageView>() {

	override val drawable: Drawable?
		get() = view.drawable

	override fun setDrawable(value: Drawable?) {
		view.setImageDrawable(value)
	}

	override fun equals(other: Any?) = this === other || other is ImageViewTarget && view == other.view

	override fun hashCode() = view.hashCode()
}
