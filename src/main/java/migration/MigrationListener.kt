/*
 * Callback contract with one method, called when migration is requested.
 */
package migration

interface MigrationListener {
    fun onMigrate()
}
