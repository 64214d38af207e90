package app.offline

/**
 * Whether the offline download service works: not started yet, downloading, or stopped.
 * Ready and Failed are the end states the overview shows after a run.
 */
enum class OfflineState {
    INITIAL,
    RUNNING,
    STOPPED,
    Ready,
    Failed,
}
