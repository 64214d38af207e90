/*
 * A closed set of migration phases, where only RUNNING carries data: progress and remaining time.
 */
package migration

sealed class MigrationState {

    object IDLE : MigrationState()

    object FAILED : MigrationState()

    data class RUNNING(
        val progress: Float,
        val remainingTime: Long,
    ) : MigrationState()

    object FINISHED : MigrationState()
}
