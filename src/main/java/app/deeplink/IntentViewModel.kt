/*
 * Resolves a POI deeplink id through the search service on the view model's coroutine scope and
 * posts one DeeplinkResult to result, keeping loading true while it runs. POI data for the item
 * wins; otherwise its location in the given language is used; otherwise, or on any non-I/O
 * exception, the caller's fallback coordinate. An IOException yields NetworkError, which carries
 * all three arguments needed to repeat the call.
 */
package app.deeplink

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.util2.QueuedLiveEvent
import ch.admin.swisstopo.app.shared.map.PoiBaseLayerData
import ch.admin.swisstopo.net.model.location.Location
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import ch.admin.swisstopo.net.model.search.SearchResultGeometry
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import search.SearchService
import java.io.IOException

/**
 * View model that resolves POI deeplinks and publishes the outcome as a [DeeplinkResult].
 */
class IntentViewModel(application: Application) : AndroidViewModel(application) {
    private val repository = SearchService.getInstance(application)

    /**
     * Set true when a lookup starts and false in the finally block, so it clears on every exit
     * path, including the early return.
     */
    private val loadingState = MutableStateFlow(false)
    val loading = loadingState.asStateFlow()

    private val resultLiveData = QueuedLiveEvent<DeeplinkResult>()
    val result = resultLiveData

    /**
     * The fallbackLocation is posted whenever the id resolves to neither a POI nor a location.
     */
    fun processPoiDeeplink(id: String, fallbackLocation: Lv95Coordinate, languageKey: String) {
        viewModelScope.launch {
            loadingState.value = true

            try {
                val item = repository.getItem(id)
                // An unknown id gives a null item, which makes both poi and location null and ends
                // in Fallback.
                val poi = item?.toPoiBaseLayerData()
                if (poi != null) {
                    resultLiveData.postValue(
                        DeeplinkResult.PoiResult(
                            poi = poi,
                            fallbackName = item?.title,
                            searchId = id
                        )
                    )
                    // Leaving the coroutine here still runs the finally block that resets loading.
                    return@launch  // early exit
                }
                val location = item?.toLocation(languageKey)
                if (location != null) {
                    resultLiveData.postValue(
                        DeeplinkResult.LocationResult(
                            location = location,
                            searchId = id,
                            geometry = item?.geometry,
                            fallbackName = item?.title
                        )
                    )
                } else {
                    resultLiveData.postValue(DeeplinkResult.Fallback(fallbackLocation))
                }
            } catch (e: Exception) {
                // NetworkError is the only outcome that is not a resolved place or a fallback
                // coordinate.
                if (e is IOException) {
                    // We had a network error
                    resultLiveData.postValue(
                        DeeplinkResult.NetworkError(
                            id = id,
                            fallbackLocation = fallbackLocation,
                            languageKey = languageKey
                        )
                    )
                } else {
                    resultLiveData.postValue(DeeplinkResult.Fallback(fallbackLocation))
                }
            } finally {
                loadingState.value = false
            }
        }
    }

    /**
     * Sealed, so a when over these four results can be exhaustive.
     */
    sealed class DeeplinkResult {
        data class LocationResult(
            val location: Location,
            val geometry: SearchResultGeometry?,
            val searchId: String,
            val fallbackName: String? = null,
        ) : DeeplinkResult()

        data class PoiResult(
            val poi: PoiBaseLayerData,
            val fallbackName: String?,
            val searchId: String,
        ) : DeeplinkResult()

        data class Fallback(val location: Lv95Coordinate) : DeeplinkResult()
        data class NetworkError(val id: String, val fallbackLocation: Lv95Coordinate, val languageKey: String) : DeeplinkResult()
    }
}
