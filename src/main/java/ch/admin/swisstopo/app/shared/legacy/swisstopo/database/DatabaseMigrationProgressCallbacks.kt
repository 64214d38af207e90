/*
 * Receives migration progress updates with remaining time, then a final success or failure result.
 */
package ch.admin.swisstopo.app.shared.legacy.swisstopo.database

abstract class DatabaseMigrationProgressCallbacks {
    abstract fun didFinishMigration(success: Boolean)

    abstract fun didUpdateMigrationProgress(progress: Float, remainingTime: Long)
}
