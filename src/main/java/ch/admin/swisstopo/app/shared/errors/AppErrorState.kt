package ch.admin.swisstopo.app.shared.errors

import java.io.Serializable

/**
 * Collection of the current error state.
 */
data class AppErrorState(
    val type: AppErrorStateType,
    val affectedLayerTitleKeys: ArrayList<String>,
    val errorCodes: ArrayList<String>
) : Serializable
