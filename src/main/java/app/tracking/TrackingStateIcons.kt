package app.tracking

import ch.admin.swisstopo.R
import tracker.TrackingState

/**
 * Maps [TrackingState] to the corresponding drawable resource for the record button.
 */
fun TrackingState.playButtonIcon(): Int = when (this) {
    TrackingState.IDLE -> R.drawable.ic_btn_record
    TrackingState.RUNNING -> R.drawable.ic_btn_pause
    TrackingState.PAUSED -> R.drawable.ic_btn_play
    // SEARCHING shows the record icon, the same as IDLE.
    TrackingState.SEARCHING -> R.drawable.ic_btn_record
}

/**
 * Maps [TrackingState] to the corresponding drawable resource for the recording indicator.
 */
fun TrackingState.recordingIndicatorIcon(): Int = when (this) {
    TrackingState.IDLE -> R.drawable.ic_recording_inactive
    TrackingState.RUNNING -> R.drawable.ic_recording_active
    TrackingState.PAUSED -> R.drawable.ic_recording_paused
    // SEARCHING shows the active indicator, the same as RUNNING.
    TrackingState.SEARCHING -> R.drawable.ic_recording_active
}
