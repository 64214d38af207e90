package tracker

import android.location.Location

/**
 * The recorder the tracking services drive. The services call start, addLocation, pause, resume
 * and stop; a recorder (app.tracking.TrackerDelegate) implements the *Recording members behind them.
 */
abstract class TrackerDelegate {
    fun start(callback: TrackerCallback, isResumeIncomplete: Boolean) = startRecording(callback, isResumeIncomplete)
    fun addLocation(location: Location) = onLocationUpdate(location)
    fun pause() = pauseRecording()
    fun resume() = resumeRecording()
    fun stop(comment: String) = stopRecording(comment)

    abstract fun startRecording(trackerConfirmation: TrackerCallback, isResumeIncomplete: Boolean)
    abstract fun onLocationUpdate(location: Location)
    abstract fun pauseRecording()
    abstract fun resumeRecording()
    abstract fun stopRecording(descriptionComment: String)
}

/** Told once the recorder has really begun recording (its first usable fix). */
interface TrackerCallback {
    fun onStarted()
}
