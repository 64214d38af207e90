package app.ar.math

import com.google.ar.core.TrackingState

/** ARCore tracking state, plus the state before the first frame while a trackable is searched. */
enum class ArTrackingState {
    TRACKING,
    PAUSED,
    STOPPED,
    SEARCHING_TRACKABLE;

    companion object {
        fun fromTrackingState(state: TrackingState): ArTrackingState = when (state) {
            TrackingState.TRACKING -> TRACKING
            TrackingState.PAUSED -> PAUSED
            TrackingState.STOPPED -> STOPPED
        }
    }
}
