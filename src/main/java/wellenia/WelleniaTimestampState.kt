/*
 * Either still loading, or shown with a ResourceState of aviation timestamps.
 */
package wellenia

import app.retrofit.cron.ResourceState

sealed class WelleniaTimestampState {
    object Loading : WelleniaTimestampState()

    data class Shown(val data: ResourceState<AviationTimestamps>) : WelleniaTimestampState()
}
