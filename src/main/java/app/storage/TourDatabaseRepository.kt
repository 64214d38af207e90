/*
 * Opens one SQLite-backed TourDatabase from the app's userDb.sqlite file and exposes its tour,
 * colour, notes, waypoint and import/export operations. Most methods are suspend functions that
 * move the database call onto Dispatchers.IO and return its result unchanged. Construction goes
 * through the companion object, which hands the constructor the application context. Migration
 * callbacks must be stored through create before the instance is built, because the init block
 * reads them only once. updateWaypoint and saveGarroVanTour do not switch dispatcher, so they run
 * on whatever thread calls them.
 */
package app.storage

import android.content.Context

import ch.admin.swisstopo.R
import ch.admin.swisstopo.app.shared.Layer.MapTopic
import ch.admin.swisstopo.app.shared.database.TourDatabase
import ch.admin.swisstopo.app.shared.database.TourDetail
import ch.admin.swisstopo.app.shared.database.TourMigrationCallbacks
import ch.admin.swisstopo.app.shared.database.TourOverview
import ch.admin.swisstopo.app.shared.database.TourSorting
import ch.admin.swisstopo.app.shared.database.Waypoint
import ch.admin.swisstopo.app.shared.helpers.UserColor
import ch.admin.swisstopo.app.shared.legacy.swisstopo.map.Lv95Coordinate
import ch.admin.swisstopo.app.shared.tracker.TrackerLocation
import ch.admin.swisstopo.app.shared.tracker.TrackerSummary

import app.mapui.ElevationProviderHolder
import app.mapui.IsoDateFormatter
import app.mapui.LocalizedTitleDelegate
import app.mapping.applyTour
import support.SingletonHolder as SettingsKey

import io.ralmetra.garrovan.garrovan.GarroVanTour

import java.util.ArrayList

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TourDatabaseRepository private constructor(context: Context) {

    /**
     * Set once in init and shared by every method; callers may also reach it directly, bypassing
     * the IO dispatching.
     */
    val database: TourDatabase

    init {
        // getDatabasePath resolves the name inside the app's private database directory, so the
        // same file is opened on every launch.
        val path = context.getDatabasePath("userDb.sqlite").absolutePath
        // migrationCallbacks is read here at construction; if it is still null, the no-op
        // EmptyMigrationCallbacks is passed instead.
        database = TourDatabase.tourDatabase(
            path,
            IsoDateFormatter.getInstance(context),
            LocalizedTitleDelegate.getInstance(context),
            ElevationProviderHolder.getElevationProvider(context),
            context.getString(R.string.new_tour),
            migrationCallbacks ?: EmptyMigrationCallbacks()
        )
    }

    suspend fun getTours(sort: TourSorting): ArrayList<TourOverview> =
        withContext(Dispatchers.IO) {
            database.getTours(sort)
        }

    suspend fun searchTours(term: String): ArrayList<TourOverview> =
        withContext(Dispatchers.IO) {
            database.searchTours(term)
        }

    suspend fun getTour(id: Long): TourDetail? {
        return withContext(Dispatchers.IO) {
            database.getTour(id)
        }
    }

    suspend fun deleteTour(id: Long) {
        withContext(Dispatchers.IO) {
            database.deleteTour(id)
        }
    }

    suspend fun createTour(title: String, topic: MapTopic): Long {
        return withContext(Dispatchers.IO) {
            // The database creates the row for the topic first; its id is then needed to apply the
            // caller's title.
            val tour = database.createTour(topic)
            database.setTitle(tour.id, title)
            tour.id
        }
    }

    suspend fun createTour(title: String, tour: TourDetail, topic: MapTopic): Long {
        return withContext(Dispatchers.IO) {
            // A fresh row is created, and the given detail is copied onto that new id so saveTour
            // writes into it rather than into the tour it came from.
            val newId = database.createTour(topic).id
            val tour = tour.copy(id = newId)
            database.saveTour(tour)
            // The title argument is written after saveTour, so it is the last value stored for the
            // new tour.
            database.setTitle(newId, title)
            newId
        }
    }

    suspend fun createTour(title: String, waypoint: Lv95Coordinate, topic: MapTopic): Long {
        return withContext(Dispatchers.IO) {
            // Reuses the title-and-topic overload, which nests another IO withContext; the tour
            // therefore exists with its title before the waypoint is added.
            val tourId = createTour(title, topic)
            // The waypoint is rebuilt from east and north into a new Lv95Coordinate rather than
            // passing the caller's instance.
            database.addWaypoint(tourId, Lv95Coordinate(waypoint.east, waypoint.north), null)
            tourId
        }
    }

    suspend fun setTitle(tourId: Long, title: String) {
        withContext(Dispatchers.IO) {
            database.setTitle(tourId, title)
        }
    }

    // User Colors

    suspend fun getDefaultColor(): UserColor {
        return withContext(Dispatchers.IO) {
            database.getDefaultColor()
        }
    }

    suspend fun setDefaultColor(color: UserColor) {
        withContext(Dispatchers.IO) {
            database.setDefaultColor(color)
        }
    }

    suspend fun getTourColor(tourId: Long): UserColor {
        return withContext(Dispatchers.IO) {
            database.getTourColor(tourId)
        }
    }

    suspend fun setTourColor(tourId: Long, color: UserColor) {
        withContext(Dispatchers.IO) {
            database.setTourColor(tourId, color)
        }
    }

    suspend fun isStandard(tourId: Long): Boolean {
        return withContext(Dispatchers.IO) {
            database.isStandardColor(tourId)
        }
    }

    // Notes

    suspend fun setNotes(tourId: Long, notes: String) {
        withContext(Dispatchers.IO) {
            database.setNotes(tourId, notes)
        }
    }

    // Waypoints

    fun updateWaypoint(tourId: Long, waypoint: Waypoint) {
        // Not a suspend function and not wrapped in withContext, so the write happens on the
        // calling thread.
        database.updateWaypoint(tourId, waypoint)
    }

    // Import and Export

    suspend fun serializeTour(tourId: Long, exportFormat: ExportFormat): String {
        return withContext(Dispatchers.IO) {
            // The when is used as the return value, so it must cover every ExportFormat; a new
            // format will not compile until it is mapped here.
            when (exportFormat) {
                ExportFormat.GPX -> database.getGpx(tourId)
                ExportFormat.KML -> database.getKml(tourId)
            }
        }
    }

    suspend fun importTour(tourData: String, exportFormat: ExportFormat): TourDetail {
        return withContext(Dispatchers.IO) {
            // The same format switch as serializeTour, reversed: the text is parsed into a
            // TourDetail by the matching importer.
            when (exportFormat) {
                ExportFormat.GPX -> database.importGpx(tourData)
                ExportFormat.KML -> database.importKml(tourData)
            }
        }
    }

    suspend fun importRecordedTour(
        summary: TrackerSummary,
        locations: ArrayList<ArrayList<TrackerLocation>>,
        locale: String
    ) =
        withContext(Dispatchers.IO) {
            database.importRecordedTour(summary, locations, locale)
        }

    suspend fun importTour(first: String, second: String, third: String) =
        withContext(Dispatchers.IO) {
            database.importTour(first, second, third)
        }

    suspend fun saveGarroVanTour(tour: GarroVanTour): TourDetail {
        // Also runs on the caller's thread: it loads the stored tour by the incoming identifier,
        // merges the incoming data with applyTour, saves the merged detail and returns it.
        val savedTour = database.getTour(tour.identifier)
        val updatedTour = savedTour.applyTour(tour)
        database.saveTour(updatedTour)
        return updatedTour
    }

    /**
     * Default used when no callbacks were registered; every migration event is ignored.
     */
    private class EmptyMigrationCallbacks : TourMigrationCallbacks() {
        override fun didStartMigration() {}

        override fun didFinishMigration() {}

        override fun didUpdateProgress(current: Int, total: Int) {}
    }

    companion object : SettingsKey<TourDatabaseRepository, Context>(::TourDatabaseRepository) {
        /**
         * Volatile so a value written by create on one thread is visible to the constructor if it
         * runs on another.
         */
        @Volatile
        private var migrationCallbacks: TourMigrationCallbacks? = null

        /**
         * Stores the callbacks before requesting the instance, so the constructor can pick them
         * up; the application context is passed so no activity context is held.
         */
        fun create(context: Context, callbacks: TourMigrationCallbacks): TourDatabaseRepository {
            migrationCallbacks = callbacks
            return getInstance(context.applicationContext)
        }
    }
}
