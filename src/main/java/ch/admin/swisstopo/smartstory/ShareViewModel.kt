/*
 * Builds the images used to share a tour as a social-media story: one background and three
 * stickers (cover, map and profile). The background is either a photo the user imports into app
 * storage or a map of the tour's area, rendered and saved as a JPEG. Each sticker is made by
 * inflating a layout off-screen, filling it with tour data, drawing it to a bitmap and saving it
 * as a PNG. `backgroundImage` gives a selected photo priority over the rendered map, and
 * `stickerStatesFlow` reports progress per `StoryItem`. All loading runs on `Dispatchers.IO`
 * inside `viewModelScope`.
 */
package ch.admin.swisstopo.smartstory

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.net.Uri
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.mapping.toAscentDescent
import app.storage.AppPreferences
import app.storage.TourDatabaseRepository
import app.util2.FileHelper
import app.util2.UnitFormatter
import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourType
import ch.admin.swisstopo.app.shared.helpers.TourHelper
import ch.admin.swisstopo.views.TourProfileView
import com.google.android.material.imageview.ShapeableImageView
import imaging.ImageConfig
import imaging.LoadState
import imaging.MapImageRenderer
import imaging.StoryItem
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class ShareViewModel(context: Application) : AndroidViewModel(context) {
    private val app = context

    private val repository: TourDatabaseRepository by lazy { createRepository() }

    private val mapRenderer = MapImageRenderer(context, viewModelScope)

    private val imagesDir by lazy { createImagesDirectory() }

    /**
     * Holds only the rendered-map result. The user's photo is kept apart in
     * `selectedBackgroundFile`, so clearing the selection falls back to this state.
     */
    private val backgroundState = MutableStateFlow<ShareState>(ShareState.Loading)
    private val selectedBackgroundFile = MutableStateFlow<File?>(null)

    /**
     * Chooses which of two file names the next import writes to, and is flipped only after a copy
     * succeeds.
     */
    private var useBackgroundA = true

    /**
     * A selected file always wins. For example, if the file is non-null while the map is still
     * `Loading`, `Loaded(file)` is emitted; once the file is null, the map state shows again. The
     * upstream stays active for 5 s after the last collector leaves.
     */
    val backgroundImage: StateFlow<ShareState> = combine(backgroundState, selectedBackgroundFile) { state, file ->
        if (file != null) ShareState.Loaded(file) else state
    }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5_000),
            initialValue = ShareState.Loading
        )

    /**
     * Writes take a lock on this map itself, because stickers are saved from IO threads.
     */
    val stickerFiles = HashMap<StoryItem, File>()

    /**
     * Every sticker starts as `LOADING`, so a sticker that was never requested looks the same as
     * one in progress.
     */
    private val stickerStates = MutableStateFlow(
        mapOf(
            StoryItem.COVER to LoadState.LOADING,
            StoryItem.MAP to LoadState.LOADING,
            StoryItem.PROFILE to LoadState.LOADING
        )
    )
    val stickerStatesFlow = stickerStates.asStateFlow()

    private val mutableStickerType = MutableLiveData(StoryItem.COVER)
    val stickerType = mutableStickerType as LiveData<StoryItem>

    companion object

    private fun createRepository() = TourDatabaseRepository.getInstance(app.applicationContext)

    private fun createImagesDirectory() =
        File(app.filesDir, "shared/images/").apply {
            mkdirs()
        }

    fun hasSelectedBackground() = selectedBackgroundFile.value != null

    fun importPhotoFromIntent(intent: Intent?, photo: File?) = importPhotoFile(intent?.data, photo)

    /**
     * A non-null `uri` takes precedence over `photo`, and if both are missing nothing happens.
     * Only `IOException` is caught and logged. Because a `StateFlow` skips values equal to its
     * current one and `File` compares by path, writing to the other name lets each new import
     * emit.
     */
    fun importPhotoFile(uri: Uri?, photo: File?): Job = viewModelScope.launch(Dispatchers.IO) {
        try {
            // Alternates between two target files on each successful import.
            val fileName = if (useBackgroundA) "user_background_a.jpg" else "user_background_b.jpg"
            val targetFile = File(imagesDir, fileName)
            if (uri != null) {
                val file = FileHelper.copyUriToFile(app, uri, targetFile)
                if (file.exists()) {
                    selectedBackgroundFile.value = file
                    useBackgroundA = !useBackgroundA
                }
            } else if (photo != null && photo.exists()) {
                val file = FileHelper.copyUriToFile(app, Uri.fromFile(photo), targetFile)

                // Unlike the `uri` branch, this branch does not check that the copied file exists
                // before selecting it.
                selectedBackgroundFile.value = file
                useBackgroundA = !useBackgroundA
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadBackgroundImage(tourId: Long) {
        // The map is rendered at most once per ViewModel; later calls keep the stored result.
        if (backgroundState.value is ShareState.Loaded) return
        backgroundState.value = ShareState.Loading
        viewModelScope.launch(Dispatchers.IO) {
            val startTime = System.currentTimeMillis()

            // A missing tour or route ends the job and leaves the state at `Loading`.
            val detail = repository.getTour(tourId) ?: return@launch
            val route = detail.route ?: return@launch
            val bounds = TourHelper.boundingBox(route, 0.1f)

            try {
                mapRenderer.renderBoundingBox(
                    bounds, ImageConfig(1080, 1920, 72f)
                ).let { bitmap ->
                    File(imagesDir, "tour_background.jpg").let {
                        FileHelper.saveBitmap(bitmap, it)
                        backgroundState.value = ShareState.Loaded(it)
                    }
                }
            } catch (e: Exception) {
                // Errors are held back until at least 300 ms after the start, so a quick failure
                // does not flicker past the loading state.
                awaitMinimumDelay(startTime)
                backgroundState.value = ShareState.Error
            }
        }
    }

    // Waits until at least 300 ms have passed since startTime.
    private suspend fun awaitMinimumDelay(startTime: Long) {
        // For example, if 120 ms have passed, the delay is 180 ms. If more than 300 ms have
        // passed, the argument is negative and `delay` returns at once.
        delay(300 - (System.currentTimeMillis() - startTime))
    }

    /**
     * The view is never attached to a window, so it gets a size only through this explicit measure
     * and layout. The width is fixed at 1300 px, and the height follows the content up to 20000
     * px.
     */
    private fun renderViewToBitmap(view: View): Bitmap {
        view.measure(
            View.MeasureSpec.makeMeasureSpec(1300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST)
        )
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        val bitmap = Bitmap.createBitmap(
            view.width, view.height, Bitmap.Config.ARGB_8888
        )
        Canvas(bitmap).apply {
            // Clearing to transparent keeps areas the layout does not paint transparent in the
            // saved PNG.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            view.draw(this)
        }
        return bitmap
    }

    fun clearSelectedBackground() {
        selectedBackgroundFile.value = null
    }

    private fun saveStickerImage(
        shareGraphic: View, stickerType: StoryItem
    ) {
        val bitmap = renderViewToBitmap(shareGraphic)
        val cacheDirectory = File(app.filesDir, "shared/stickers/").apply { mkdirs() }
        // The file is named after the enum constant, so regenerating a sticker type overwrites its
        // earlier file.
        val stickerFile = File(cacheDirectory, stickerType.name + ".png")
        FileHelper.saveBitmap(bitmap, stickerFile)
        synchronized(stickerFiles) {
            stickerFiles[stickerType] = stickerFile
        }
    }

    private fun bindDuration(
        shareGraphic: View, tourDetail: TourDetail
    ) {
        // Bicycle and mountain-bike tours get their own icons; every other type uses the hiking
        // icon.
        val durationIconResId = when (tourDetail.type) {
            TourType.BICYCLE -> R.drawable.ic_velo
            TourType.MOUNTAINBIKE -> R.drawable.ic_bike
            else -> R.drawable.ic_wandern_frame_1
        }
        shareGraphic.findViewById<TextView>(R.id.socialshare_duration)!!.apply {
            setCompoundDrawablesWithIntrinsicBounds(durationIconResId, 0, 0, 0)
            setText(UnitFormatter.formatDuration(app, tourDetail.duration))
        }
    }

    private fun bindTourDetails(
        shareGraphic: View,
        tourDetail: TourDetail,
        stickerType: StoryItem
    ) {
        // Only the cover sticker enlarges the title, to 84 px.
        if (stickerType == StoryItem.COVER) {
            shareGraphic.findViewById<TextView>(R.id.socialshare_title)!!
                .setTextSize(TypedValue.COMPLEX_UNIT_PX, 84f)
        }
        shareGraphic.findViewById<TextView>(R.id.socialshare_title)!!.text = tourDetail.title

        // The unit preference is read on each bind, so a change applies to the next sticker
        // created.
        val isMetric = AppPreferences.getInstance(app).isMetricMode

        shareGraphic.findViewById<TextView>(R.id.socialshare_distance)!!.text =
            UnitFormatter.formatDistance(app, tourDetail.distance, isMetric)

        shareGraphic.findViewById<TextView>(R.id.socialshare_ascent)!!.text =
            UnitFormatter.formatAltitude(app, tourDetail.toAscentDescent().ascent.toDouble(), isMetric)

        shareGraphic.findViewById<TextView>(R.id.socialshare_descent)!!.text =
            UnitFormatter.formatAltitude(app, tourDetail.toAscentDescent().descent.toDouble(), isMetric)
    }


    private fun updateStickerState(type: StoryItem, state: LoadState) {
        // Copying the map creates a new instance for the flow to emit, instead of mutating the one
        // collectors already hold.
        stickerStates.update { it.toMutableMap().apply { set(type, state) } }
    }

    fun createSticker(
        tourId: Long, stickerType: StoryItem
    ) = viewModelScope.launch(Dispatchers.IO) {
        // The type is posted before the cache check, so the UI switches to the requested sticker
        // even when it is already done.
        mutableStickerType.postValue(stickerType)
        // Only a `SUCCESS` result is reused; stickers in `LOADING` or `ERROR` are built again.
        if (stickerStatesFlow.value[stickerType] == LoadState.SUCCESS) return@launch

        updateStickerState(stickerType, LoadState.LOADING)

        val startTime = System.currentTimeMillis()
        val layoutRes = when (stickerType) {
            StoryItem.COVER -> R.layout.item_socialshare_cover
            StoryItem.MAP -> R.layout.item_socialshare_map
            StoryItem.PROFILE -> R.layout.item_socialshare_profil
        }

        // The view is inflated without a parent because it is only drawn to a bitmap, never shown.
        val view = LayoutInflater.from(app).inflate(layoutRes, null)
            .apply { setLayerType(View.LAYER_TYPE_SOFTWARE, null) }

        coroutineScope {
            // A missing tour or route returns without a state change, so the sticker stays
            // `LOADING`.
            val detail = repository.getTour(tourId) ?: return@coroutineScope
            val route = detail.route ?: return@coroutineScope
            val userColor = repository.getTourColor(tourId)
            // The parsed color is used only by the profile sticker.
            val color = Color.parseColor(userColor.color)

            bindTourDetails(view, detail, stickerType)
            bindDuration(view, detail)

            when (stickerType) {
                StoryItem.MAP -> {
                    try {
                        // Only the map branch catches failures and reports `ERROR`. The map image
                        // is rendered at 945×675.
                        mapRenderer.renderTour(
                            tourId = detail.id,
                            route = route,
                            database = repository.database,
                            imageConfig = ImageConfig(945, 675, 90f)
                        ).let { bitmap ->
                            view.findViewById<ShapeableImageView>(R.id.socialshare_map_view)!!.apply {
                                setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                                setImageBitmap(bitmap)
                            }
                            // The sticker is saved only after the bitmap is set, so the rendered
                            // map appears in the PNG.
                            saveStickerImage(view, stickerType)
                            updateStickerState(stickerType, LoadState.SUCCESS)
                        }
                    } catch (e: Exception) {
                        awaitMinimumDelay(startTime)
                        updateStickerState(stickerType, LoadState.ERROR)
                    }
                }

                StoryItem.COVER -> {
                    saveStickerImage(view, stickerType)
                    updateStickerState(stickerType, LoadState.SUCCESS)
                }

                StoryItem.PROFILE -> {
                    // The profile view receives distance, elevation values, waypoints and the tour
                    // color before the layout is drawn.
                    view.findViewById<TourProfileView>(R.id.socialshare_tour_profile_view)!!.setProfileData(
                        tourDistance = detail.distance,
                        elevationValues = detail.elevationProfileValues,
                        waypoints = detail.waypoints,
                        color = color
                    )
                    saveStickerImage(view, stickerType)
                    updateStickerState(stickerType, LoadState.SUCCESS)
                }
            }
        }
    }
}
