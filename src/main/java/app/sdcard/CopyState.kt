/*
 * States of one SD-card tile copy, published through the view model's LiveData.
 */
package app.sdcard

sealed class CopyState {
    object Idle : CopyState()

    data class RUNNING(val progress: Float, val remainingTime: Long) : CopyState()

    object Finished : CopyState()

    data class ERROR(val errorText: String?) : CopyState()
}
