/*
 * Shows a list of zoomable photos, each loaded from its URL with Coil. Binding a row first shows a
 * bitmap decoded from the image's blur hash, if there is one, together with a loading indicator.
 * It then starts the URL load and keeps its Disposable in the holder. That request is disposed
 * when the holder is bound again or recycled, so an old result cannot land in a reused row.
 * ImageTarget hides the indicator when the load finishes and sets the drawable only on success.
 */
package geology.poi

import android.annotation.SuppressLint
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.image.CacheMetadata
import app.ui.binding.PhotoItemBinding
import app.util.dpToPx
import ch.admin.swisstopo.geology.ImageModel
import coil.load
import coil.request.Disposable
import coil.target.Target

class ImageAdapter : RecyclerView.Adapter<ImageAdapter.ImageViewHolder>() {
    private val images = ArrayList<ImageModel>()

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = PhotoItemBinding.inflate(inflater, parent, false)
        binding.image.maxZoom = 8f
        // Two-finger gestures and scrolling inside a zoomed image stay with the image.
        // Otherwise true is returned and the parent may take over the events.
        binding.image.setOnTouchListener { v, event ->
            if (event.pointerCount >= 2 || v.canScrollHorizontally(1) && binding.image.canScrollHorizontally(-1)) {
                when (event.action) {
                    MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                        parent.requestDisallowInterceptTouchEvent(true)
                        // Returning false lets the image's own touch handling process the event,
                        // while the parent is kept from intercepting it.
                        return@setOnTouchListener false
                    }

                    MotionEvent.ACTION_UP -> {
                        parent.requestDisallowInterceptTouchEvent(false)
                        return@setOnTouchListener true
                    }
                }
            }
            // Returning true consumes the event, so the image's own touch handling does not
            // receive it.
            true
        }
        return ImageViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ImageViewHolder, position: Int) {
        val image = images[position]
        val thumbnailWidth = 64.dpToPx().toInt()
        // Height scales the 64 dp width by aspectRatio; for example 0.75 gives 48 dp.
        val thumbnailHeight = (64 * image.aspectRatio).dpToPx().toInt()
        val blurHash = image.thumbnailBlurHash
        if (blurHash != null) {
            CacheMetadata.decode(
                blurHash,
                thumbnailHeight,
                thumbnailWidth
            )?.let {
                holder.binding.image.setImageBitmap(it)
            }
        }
        holder.binding.loadingIndicator.show()

        val imageView = holder.binding.image
        // Cancels the holder's previous request before starting the new one.
        holder.disposable?.dispose()
        holder.disposable = imageView.load(image.imageUrl) {
            target(ImageTarget(holder.binding, holder.binding, holder.binding))
        }
    }

    override fun onViewRecycled(holder: ImageViewHolder) {
        holder.disposable?.dispose()
        holder.disposable = null
        // Clears the drawable so a recycled row does not briefly show an old photo.
        holder.binding.image.setImageDrawable(null)
    }


    /**
     * Replaces the whole list and refreshes every row.
     */
    fun setImages(images: List<ImageModel>) {
        this.images.apply {
            clear()
            addAll(images)
        }

        notifyDataSetChanged()
    }

    override fun getItemCount() = images.size

    class ImageViewHolder(val binding: PhotoItemBinding) : RecyclerView.ViewHolder(binding.root) {
        var disposable: Disposable? = null
    }

    /**
     * The three parameters can be different bindings; the adapter passes the same row binding for
     * all three.
     */
    class ImageTarget(
        private val placeholderBinding: PhotoItemBinding,
        private val errorBinding: PhotoItemBinding,
        private val successBinding: PhotoItemBinding
    ) : Target {
        override fun onSuccess(result: Drawable) {
            successBinding.loadingIndicator.hide()
            successBinding.image.setImageDrawable(result)
        }

        /**
         * Only hides the indicator, so the row keeps showing the blur-hash placeholder, if one was
         * set.
         */
        override fun onError(error: Drawable?) {
            errorBinding.loadingIndicator.hide()
        }

        override fun onStart(placeholder: Drawable?) {
            placeholderBinding.loadingIndicator.show()
        }
    }
}
