package app.tracking

import ch.admin.swisstopo.R
import recording.TrackingState2

/**
 * Maps [TrackingState2] to the corresponding drawable resource for the record button.
 */
fun TrackingState2.playButtonIcon(): Int = when (this) {
    TrackingState2.IDLE -> R.drawable.ic_btn_record
    TrackingState2.RUNNING -> R.drawable.ic_btn_pause
    TrackingState2.PAUSED -> R.drawable.ic_btn_play
    // SEARCHING shows the record icon, the same as IDLE.
    TrackingState2.SEARCHING -> R.drawable.ic_btn_record
}

/**
 * Maps [TrackingState2] to the corresponding drawable resource for the recording indicator.
 */
fun TrackingState2.recordingIndicatorIcon(): Int = when (this) {
    TrackingState2.IDLE -> R.drawable.ic_recording_inactive
    TrackingState2.RUNNING -> R.drawable.ic_recording_active
    TrackingState2.PAUSED -> R.drawable.ic_recording_paused
    // SEARCHING shows the active indicator, the same as RUNNING.
    TrackingState2.SEARCHING -> R.drawable.ic_recording_active
}
