/*
 * Holds the AR screen's UI state and the ARCore availability result, which screens push in through
 * the setters and read through the read-only LiveData and StateFlow fields. LiveData fields are
 * written with postValue, so any thread may set them and observers receive the values on the main
 * thread. StateFlow fields are set synchronously. The selected point of interest is kept in the
 * SavedStateHandle under savedPoiKey, so it comes back when the ViewModel is recreated with that
 * saved state.
 */
package ar

import altitude.AltitudeData
import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import app.ar.math.ArCoreSupport
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.augmentedreality.util.models.ArPoi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import app.storage.TourDatabaseRepository
import app.tour.TourDetailColorModel

class ArViewModel(application: Application, savedStateHandle: SavedStateHandle) : AndroidViewModel(application) {

    private val savedPoiKey = "SAVED_POI"

    private val mutableAltitudeData = MutableLiveData<AltitudeData>()
    val altitudeData: LiveData<AltitudeData> = mutableAltitudeData

    private val mutableAlpha = MutableLiveData<Float>()
    val alpha: LiveData<Float> = mutableAlpha

    /**
     * Starts from any value already stored under savedPoiKey, or null when nothing was saved, and
     * later posts are written back into the saved state.
     */
    private val mutableSelectedPoi = savedStateHandle.getLiveData<ArPoi?>(savedPoiKey, null)
    val selectedPoi: LiveData<ArPoi?> = mutableSelectedPoi

    private val mutableLoadingProgress = MutableLiveData<Float>()

    val loadingProgress: LiveData<Float> = mutableLoadingProgress

    /**
     * Starts at 0f; a StateFlow ignores a write equal to its current value, so repeating the same
     * angle does not notify collectors.
     */
    private val mutableMeshAngleHorizontal = MutableStateFlow(0f)

    val meshAngleHorizontal: StateFlow<Float> = mutableMeshAngleHorizontal

    /**
     * Collectors see the 0.0/0.0 coordinate until setPosition is first called.
     */
    private val mutablePosition = MutableStateFlow(Lv95Coordinate(0.0, 0.0))

    val position: StateFlow<Lv95Coordinate> = mutablePosition

    private val tourRepository: TourDatabaseRepository = TourDatabaseRepository.getInstance(application)

    private val mutableTourData = MutableLiveData<TourDetailColorModel>()
    val tourData: LiveData<TourDetailColorModel> get() = mutableTourData

    // This is a triple state (true = ARCore available, false = not, null until checked).
    private val mutableIsLoading = MutableLiveData<Boolean?>(null)
    val isLoading: LiveData<Boolean?> = mutableIsLoading
    /**
     * Same LiveData as isLoading, so both names always carry the same value.
     */
    val arAvailable: LiveData<Boolean?> get() = mutableIsLoading

    /**
     * A plain field, not observable, so readers must query isArEnabled or isArCameraActive when
     * they need it.
     */
    private var arEnabled = false
    val isArEnabled get() = arEnabled

    fun setLoadingProgress(loadingProgress: Float?) {
        // postValue keeps only the latest pending value until the main thread runs it, so rapid
        // progress updates can reach observers as one.
        mutableLoadingProgress.postValue(loadingProgress)
    }

    fun setMeshAngleHorizontal(meshAngleHorizontal: Float) {
        mutableMeshAngleHorizontal.value = meshAngleHorizontal
    }

    fun setPosition(position: Lv95Coordinate) {
        mutablePosition.value = position
    }

    fun setArEnabled(value: Boolean) {
        arEnabled = value
    }

    // The AR fragment's names for the camera state and the background alpha.
    fun setArCameraActive(value: Boolean) = setArEnabled(value)
    fun isArCameraActive(): Boolean = isArEnabled
    fun setBackgroundAlpha(alpha: Float?) = setAlpha(alpha)

    fun setSelectedPoi(arPoi: ArPoi?) {
        mutableSelectedPoi.postValue(arPoi)
    }

    /**
     * If the first check reports possibly unsupported, false is posted at once. If ARCore is
     * supported but shouldCheckInstallation is true, the check runs again 3000 ms later in the
     * caller's lifecycleScope, and that second result decides false or true. If that scope is
     * cancelled during the wait, nothing is posted and the value stays null.
     */
    fun checkArCoreAvailability(context: Context, lifecycleScope: CoroutineScope) {
        ArCoreSupport.checkSupport(
            context = context,
            onMaybeNotSupported = { mutableIsLoading.postValue(false) },
            onSupported = { shouldCheckInstallation ->
                if (shouldCheckInstallation) {
                    lifecycleScope.launch(Dispatchers.Main) {
                        // Check once more after a short delay
                        delay(3000)
                        ArCoreSupport.checkSupport(
                            context = context,
                            onMaybeNotSupported = { mutableIsLoading.postValue(false) },
                            onSupported = { mutableIsLoading.postValue(true) },
                        )
                    }
                } else {
                    mutableIsLoading.postValue(true)
                }
            },
        )
    }

    /** MainActivity's name for the availability check. */
    fun observe(context: Context, lifecycleScope: CoroutineScope) = checkArCoreAvailability(context, lifecycleScope)

    fun clearSelectedPoi() {
        mutableSelectedPoi.postValue(null)
    }

    fun setAlpha(alpha: Float?) {
        mutableAlpha.postValue(alpha)
    }

    fun setAltitudeData(arAltitudeData: AltitudeData?) {
        mutableAltitudeData.postValue(arAltitudeData)
    }

    fun loadTour(id: Long) {
        // viewModelScope cancels this when the ViewModel is cleared. The tour and its color are
        // read one after the other and posted together as one model, so observers never get one
        // without the other.
        viewModelScope.launch(Dispatchers.Main) {
            val tour = tourRepository.getTour(id)
            val color = tourRepository.getTourColor(id)
            mutableTourData.postValue(TourDetailColorModel(tour, color))
        }
    }
}
