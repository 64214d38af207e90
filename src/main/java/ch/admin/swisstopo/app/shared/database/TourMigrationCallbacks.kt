package ch.admin.swisstopo.app.shared.database

abstract class TourMigrationCallbacks {
    // Executed before going through migrations.
    abstract fun didStartMigration()

    /**
     * Reports migration progress as current out of total.
     */
    abstract fun didUpdateProgress(current: Int, total: Int)

    // Executed after migration has finished.
    abstract fun didFinishMigration()
}
