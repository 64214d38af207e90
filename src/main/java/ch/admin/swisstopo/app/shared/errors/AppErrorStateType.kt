package ch.admin.swisstopo.app.shared.errors

/**
 * A map specific error state abstraction for the apps purposes.
 */
enum class AppErrorStateType {
    OK,
    /**
     * Each AppErrorState carries one of these three values as its type.
     */
    NETWORK_ERROR,
    FATAL_ERROR
}
