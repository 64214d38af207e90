/*
 * Holds the state of a start and destination picker: two text fields, the GPS label, the chosen
 * coordinates and which field is being edited. initialize must run first, because it stores the
 * GPS label that setStart, setDestination and setSelectedField compare against. Picks of points,
 * tours or the current location go through selectPoint or useCurrentLocation. Each either fills
 * the selected field in place and raises atGpsFlow, or emits a SelectionResult on eventFlow.
 * startValue and destValue keep the last committed text of each field, which setSelectedField
 * restores when focus leaves that field.
 */
package routing.publictransport

import android.app.Application
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.storage.TourDatabaseRepository
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.net.model.location.Lv95Coordinate
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

internal class RoutingSelectionViewModel(
    application: Application
) : AndroidViewModel(application) {

    /**
     * Created on first use, so only selectTour ever reaches the database.
     */
    private val repository by lazy {
        TourDatabaseRepository.getInstance(application.applicationContext)
    }

    /**
     * Makes initialize act once; later calls leave all state untouched.
     */
    private var initialized = false
    /**
     * An input whose text equals this label is ignored by setStart and setDestination, and it is
     * cleared when its field gets selected.
     */
    private var gpsLabel = ""
    /**
     * Null means this side stands for the current position, so the gpsCoord passed to
     * updateFromGps, selectPoint or useCurrentLocation takes its place.
     */
    private var startCoordinate: Lv95Coordinate? = null
    private var destCoordinate: Lv95Coordinate? = null
    private var startLabel: String? = null
    private var destLabel: String? = null
    private var selectedField: SelectionField = SelectionField.START
    /**
     * Last committed start text, written by initialize, selectPoint, useCurrentLocation and
     * setSelectedField but never by setStart, so typing alone does not commit.
     */
    private var startValue: TextFieldValue = TextFieldValue("")
    private var destValue: TextFieldValue = TextFieldValue("")

    private val _startFlow = MutableStateFlow(startValue)
    val startFlow: StateFlow<TextFieldValue> = _startFlow
    private val _destFlow = MutableStateFlow(destValue)
    val destFlow: StateFlow<TextFieldValue> = _destFlow
    /**
     * True once a pick has resolved in place, which makes updateFromGps return early; any accepted
     * edit or any setSelectedField call resets it.
     */
    private val _atGpsFlow = MutableStateFlow(false)
    val atGpsFlow: StateFlow<Boolean> = _atGpsFlow
    /**
     * Carries the text of whichever field is selected, start or destination.
     */
    private val _startLabelFlow = MutableStateFlow("")
    val startLabelFlow: StateFlow<String> = _startLabelFlow

    /**
     * Without replay or buffer, an event emitted while nothing collects is dropped.
     */
    private val _eventFlow = MutableSharedFlow<SelectionEvent>()
    val eventFlow: SharedFlow<SelectionEvent> = _eventFlow

    fun initialize(
        startCoord: Lv95Coordinate?,
        startLabel: String?,
        destCoord: Lv95Coordinate?,
        destLabel: String?,
        gpsLabel: String
    ) {
        if (initialized) return
        initialized = true
        this.startCoordinate = startCoord
        this.startLabel = startLabel
        this.destCoordinate = destCoord
        this.destLabel = destLabel
        this.gpsLabel = gpsLabel

        // A missing coordinate shows the GPS label; a present one shows its label, or empty text
        // when that label is null.
        val startText = if (startCoord == null) gpsLabel else startLabel.orEmpty()
        val destText = if (destCoord == null) gpsLabel else destLabel.orEmpty()
        _startFlow.value = TextFieldValue(startText)
        _destFlow.value = TextFieldValue(destText)
        startValue = _startFlow.value
        destValue = _destFlow.value
    }

    fun setDestination(value: TextFieldValue) {
        // Text equal to the GPS label changes no flow at all.
        if (value.text != gpsLabel) {
            _destFlow.value = value
            _atGpsFlow.value = false
            if (selectedField == SelectionField.DESTINATION) {
                _startLabelFlow.value = value.text
            }
        }
    }

    fun setStart(value: TextFieldValue) {
        if (value.text != gpsLabel) {
            _startFlow.value = value
            _atGpsFlow.value = false
            if (selectedField == SelectionField.START) {
                _startLabelFlow.value = value.text
            }
        }
    }

    fun updateFromGps(gpsCoord: Lv95Coordinate?) {
        // After an in-place resolution there is nothing left to recompute.
        if (_atGpsFlow.value) return

        val start = startCoordinate ?: gpsCoord
        val dest = destCoordinate ?: gpsCoord
        // Neither a stored coordinate nor a GPS fix is available for one side, so no comparison is
        // possible.
        if (start == null || dest == null) {
            emitEvent(SelectionEvent.NoSelection)
            return
        }
        // Example: with startCoordinate null, destCoordinate D and fix G, start is G and dest is
        // D; if D.isWithin(G) fails, the event carries (D, destLabel, null, null).
        if (dest.isWithin(start)) {
            _atGpsFlow.value = true
        } else {
            // Start and destination are swapped
            emitEvent(
                SelectionEvent.SelectionResult(
                    destCoordinate,
                    if (destCoordinate == null) null else destLabel,
                    startCoordinate,
                    if (startCoordinate == null) null else startLabel
                )
            )
        }
    }

    /**
     * Branches on the selected field, testing coord against the other side's coordinate, or
     * against gpsCoord when that side is unset; a match fills the selected field, and otherwise a
     * SelectionResult pairs coord with the other side's stored values.
     */
    fun selectPoint(coord: Lv95Coordinate, label: String?, gpsCoord: Lv95Coordinate?) {
        when (selectedField) {
            SelectionField.START -> {
                val dest = destCoordinate ?: gpsCoord
                if (coord.isWithin(dest)) {
                    val text = label.orEmpty()
                    // TextRange(text.length) places the cursor after the last character, for
                    // example at 4 for a four-letter label.
                    _startFlow.value = TextFieldValue(text, selection = TextRange(text.length))
                    startValue = _startFlow.value
                    startCoordinate = dest
                    _atGpsFlow.value = true
                } else {
                    // The other side's label goes out only with its coordinate, so a GPS-backed
                    // side arrives as two nulls.
                    emitEvent(
                        SelectionEvent.SelectionResult(
                            coord,
                            label,
                            destCoordinate,
                            if (destCoordinate == null) null else destLabel
                        )
                    )
                }
            }
            SelectionField.DESTINATION -> {
                val start = startCoordinate ?: gpsCoord
                if (coord.isWithin(start)) {
                    val text = label.orEmpty()
                    _destFlow.value = TextFieldValue(text, selection = TextRange(text.length))
                    destValue = _destFlow.value
                    destCoordinate = start
                    _atGpsFlow.value = true
                } else {
                    emitEvent(
                        SelectionEvent.SelectionResult(
                            startCoordinate,
                            if (startCoordinate == null) null else startLabel,
                            coord,
                            label
                        )
                    )
                }
            }
        }
    }

    /**
     * Branches like selectPoint, but the field shows gpsLabel, and an unresolved pick sends nulls
     * for the selected side.
     */
    fun useCurrentLocation(gpsCoord: Lv95Coordinate) {
        when (selectedField) {
            SelectionField.START -> {
                val dest = destCoordinate ?: gpsCoord
                if (gpsCoord.isWithin(dest)) {
                    _startFlow.value = TextFieldValue(
                        gpsLabel,
                        selection = TextRange(gpsLabel.length)
                    )
                    startValue = _startFlow.value
                    startCoordinate = dest
                    _atGpsFlow.value = true
                } else {
                    emitEvent(
                        SelectionEvent.SelectionResult(
                            null,
                            null,
                            destCoordinate,
                            if (destCoordinate == null) null else destLabel
                        )
                    )
                }
            }
            SelectionField.DESTINATION -> {
                val start = startCoordinate ?: gpsCoord
                if (gpsCoord.isWithin(start)) {
                    _destFlow.value = TextFieldValue(
                        gpsLabel,
                        selection = TextRange(gpsLabel.length)
                    )
                    destValue = _destFlow.value
                    destCoordinate = start
                    _atGpsFlow.value = true
                } else {
                    emitEvent(
                        SelectionEvent.SelectionResult(
                            startCoordinate,
                            if (startCoordinate == null) null else startLabel,
                            null,
                            null
                        )
                    )
                }
            }
        }
    }

    /**
     * Loads the tour in viewModelScope; a missing tour or one without waypoints ends the coroutine
     * with no change.
     */
    fun selectTour(tour: TourOverview, coordinate: Lv95Coordinate?) {
        viewModelScope.launch {
            val tourData = repository.getTour(tour.id) ?: return@launch
            // A tour chosen as start is left at its end, one chosen as destination is reached at its beginning
            val waypoint = when (selectedField) {
                SelectionField.START -> tourData.waypoints.lastOrNull()?.coordinate
                SelectionField.DESTINATION -> tourData.waypoints.firstOrNull()?.coordinate
            } ?: return@launch
            // The tour title becomes the field text, and the passed coordinate stands in for an
            // unset other side.
            selectPoint(Lv95Coordinate.fromLegacy(waypoint), tour.title, coordinate)
        }
    }

    /**
     * The order is needed: the field being left reverts first, then a GPS label in the new field
     * is cleared, and only then does selectedField change and the label flow follow.
     */
    fun setSelectedField(field: SelectionField) {
        if (field != selectedField) {
            // Discards uncommitted typing in the field being left; for example, start text typed
            // after the last pick reverts to startValue.
            when (selectedField) {
                SelectionField.START -> {
                    _startFlow.value = startValue
                    startValue = _startFlow.value
                }
                SelectionField.DESTINATION -> {
                    _destFlow.value = destValue
                    destValue = _destFlow.value
                }
            }
        }

        when (field) {
            SelectionField.START -> {
                // Empties a field showing the GPS label for typing, while its committed value
                // still holds the label.
                if (_startFlow.value.text == gpsLabel) {
                    _startFlow.value = TextFieldValue("")
                }
            }
            SelectionField.DESTINATION -> {
                if (_destFlow.value.text == gpsLabel) {
                    _destFlow.value = TextFieldValue("")
                }
            }
        }

        selectedField = field
        // Even reselecting the same field clears atGpsFlow, which lets updateFromGps run again.
        _atGpsFlow.value = false
        _startLabelFlow.value = when (selectedField) {
            SelectionField.START -> _startFlow.value.text
            SelectionField.DESTINATION -> _destFlow.value.text
        }
    }

    /**
     * Emits from a new coroutine in viewModelScope so that non-suspending callers can send events.
     */
    fun emitEvent(event: SelectionEvent) {
        viewModelScope.launch {
            _eventFlow.emit(event)
        }
    }
}
