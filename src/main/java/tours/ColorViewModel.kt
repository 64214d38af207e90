/*
 * Keeps the color choice for one tour or one favorite location, reading and writing two storage
 * repositories on the IO dispatcher. Three replayed flows hold the global default color, the
 * item's own color and whether the global color is chosen, and tourColorState combines them into a
 * ColorState. combine emits nothing until each flow has a value, so loadColors, or the three
 * loaders it calls, must run before any state appears. Setters write storage first and then emit,
 * so a shown color is one that was stored.
 */
package tours

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.storage.LocationDatabaseRepository
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.helpers.UserColorHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class ColorViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: TourDatabaseRepository = TourDatabaseRepository.getInstance(application)
    private val colorStore: LocationDatabaseRepository = LocationDatabaseRepository.getInstance(application.applicationContext)

    /**
     * replay = 1 lets a collector that subscribes later still get the last value, and lets first()
     * read the current choice in updateIsGlobalColorSelected.
     */
    private val globalColorFlow = MutableSharedFlow<UserColor?>(replay = 1)
    private val tourColorFlow = MutableSharedFlow<UserColor?>(replay = 1)
    private val isGlobalColorSelectedFlow = MutableSharedFlow<Boolean>(replay = 1)

    val tourColorState = combine(
        globalColorFlow,
        tourColorFlow,
        isGlobalColorSelectedFlow
    ) { globalColor, tourColor, isGlobalColorSelected ->
        ColorState(
            globalColor = globalColor,
            tourSpecificColor = tourColor,
            isGlobalColorSelected = isGlobalColorSelected,
        )
    }

    /**
     * isTour selects the store: false reads the favorite location store, true reads the tour
     * repository.
     */
    fun isStandardSelected(id: Long, isTour: Boolean) {
        viewModelScope.launch(Dispatchers.IO) {
            val isStandard = if (!isTour) {
                colorStore.isStandard(id)
            } else {
                repository.isStandard(id)
            }
            isGlobalColorSelectedFlow.emit(isStandard)
        }
    }

    fun loadFavoriteColor(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            tourColorFlow.emit(colorStore.getFavoriteColor(id))
        }
    }

    fun loadGlobalColor() {
        viewModelScope.launch(Dispatchers.IO) {
            globalColorFlow.emit(repository.getDefaultColor())
        }
    }

    fun loadTourColor(id: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            tourColorFlow.emit(repository.getTourColor(id))
        }
    }

    /**
     * Each loader launches its own coroutine, so the three values can arrive in any order and the
     * combined state may pass through mixed values before settling.
     */
    fun loadColors(id: Long, isTour: Boolean = true) {
        loadGlobalColor()
        isStandardSelected(id, isTour)
        if (isTour) {
            loadTourColor(id)
        } else {
            loadFavoriteColor(id)
        }
    }

    /**
     * If the write throws, the emit after it is skipped and the flow keeps its old color.
     */
    fun setFavoriteColor(id: Long, userColor: UserColor) {
        viewModelScope.launch(Dispatchers.IO) {
            colorStore.setFavoriteColor(id, userColor)
            tourColorFlow.emit(userColor)
        }
    }

    fun setTourColor(id: Long, userColor: UserColor) {
        viewModelScope.launch(Dispatchers.IO) {
            repository.setTourColor(id, userColor)
            tourColorFlow.emit(userColor)
        }
    }

    fun updateIsGlobalColorSelected(isGlobalColorSelected: Boolean, id: Long, isTour: Boolean = true) {
        viewModelScope.launch(Dispatchers.IO) {
            // first() suspends until a value has been emitted, so a call made before
            // isStandardSelected has finished waits for it; passing the value already held does
            // nothing.
            val currentGlobalColorSelected = isGlobalColorSelectedFlow.first()
            if (currentGlobalColorSelected != isGlobalColorSelected) {
                // The choice goes out before the inner launches' color: a state with the new color
                // and the old choice would be handed back by the radio buttons and undo the choice.
                isGlobalColorSelectedFlow.emit(isGlobalColorSelected)
                // Choosing the global color clears the stored own color to null; leaving it stores
                // the first available color, so the item has a concrete color whenever the global
                // one is off.
                if (isGlobalColorSelected) {
                    viewModelScope.launch(Dispatchers.IO) {
                        if (isTour) {
                            repository.database.setTourColor(id, null)
                        } else {
                            colorStore.database?.setFavoriteColor(id, null)
                        }
                        tourColorFlow.emit(null)
                    }
                } else {
                    viewModelScope.launch(Dispatchers.IO) {
                        val newColor = UserColorHelper.availableColors().first()
                        if (isTour) {
                            repository.setTourColor(id, newColor)
                        } else {
                            colorStore.setFavoriteColor(id, newColor)
                        }
                        tourColorFlow.emit(newColor)
                    }
                }
            }
        }
    }
}
