// Robolectric shadow serving the native statics of TourDatabase (libswisstopo_app_shared).
package ch.admin.swisstopo.app.shared.database

import ch.admin.swisstopo.app.shared.helpers.DateDelegate
import ch.admin.swisstopo.app.shared.helpers.LocalizationDelegate
import io.ralmetra.garrovan.garrovan.FallbackElevationProvider
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(TourDatabase::class)
class ShadowTourDatabase {
    companion object {
        @JvmStatic
        @Implementation
        fun tourDatabase(
            path: String,
            dateDelegate: DateDelegate,
            localizationDelegate: LocalizationDelegate,
            elevationProvider: FallbackElevationProvider,
            newTourName: String,
            migrationCallbacks: TourMigrationCallbacks
        ): TourDatabase = StandinTourDatabase(path, dateDelegate, localizationDelegate, elevationProvider, newTourName, migrationCallbacks)

        @JvmStatic @Implementation fun getTourSpeedSettings(type: TourType): TourSpeedSettings = StandinTourSpeeds.settings(type)

        @JvmStatic @Implementation fun standardOrder(type: TourSortType): TourSortOrder = StandinTourSpeeds.standardOrder(type)

        @JvmStatic @Implementation fun containsTour(fileContent: String, fileTyp: FileType): Boolean = StandinTourSpeeds.containsTour(fileContent, fileTyp)
    }
}
