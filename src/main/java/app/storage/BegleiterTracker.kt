/*
 * Wraps one Begleiter engine whose database sits in the app's database directory, and forwards
 * location updates, estimates, tour start and stop, and UI callback registration to it. The engine
 * is created once in the constructor, so every method works on that same instance. startTour reads
 * the active tour id back from the engine right after starting.
 */
package app.storage

import android.content.Context
import android.location.Location
import ch.admin.swisstopo.SwisstopoApplication
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.ubique.begleiter.shared.begleiter.Begleiter
import ch.ubique.begleiter.shared.begleiter.BegleiterEstimate
import ch.ubique.begleiter.shared.begleiter.BegleiterUiCallbacks
import app.extensions.toBegleiterLocation
import app.extensions.toBegleiterTour
import support.SingletonHolder as SettingsKey

class BegleiterTracker private constructor(context: Context) {

    // Single shared instance, created lazily from a Context
    companion object : SettingsKey<BegleiterTracker, Context>(::BegleiterTracker) {
        @Suppress("unused")
        private val TAG = BegleiterTracker::class.java.canonicalName
    }

    private val begleiter: Begleiter

    init {
        val databaseDir = context.getDatabasePath("BegleiterDatabase.sqlite").absolutePath
        // If create returns null, the !! throws a NullPointerException, so no tracker can exist
        // without an engine.
        begleiter = Begleiter.create(databaseDir)!!
    }

    fun getEstimate(from: Double, to: Double): BegleiterEstimate {
        return begleiter.getEstimate(from, to)
    }

    /**
     * The default is read from SwisstopoApplication.enabled on each call, not fixed when the
     * tracker is built.
     */
    fun addLocation(location: Location, isFromBackground: Boolean = SwisstopoApplication.enabled) {
        begleiter.addLocation(location.toBegleiterLocation(isFromBackground))
    }

    /**
     * A null lastLocation is passed to start as null, and the returned tour id may also be null.
     */
    fun startTour(tour: TourDetail, lastLocation: Location?): Long? {
        begleiter.start(tour.toBegleiterTour(), lastLocation?.toBegleiterLocation())
        return begleiter.getActiveTourId()
    }

    fun stop() {
        begleiter.stop()
    }

    fun addUiCallbacks(callback: BegleiterUiCallbacks) {
        begleiter.addUiCallbacks(callback)
    }

    fun removeUiCallbacks(callback: BegleiterUiCallbacks) {
        begleiter.removeUiCallbacks(callback)
    }
}
