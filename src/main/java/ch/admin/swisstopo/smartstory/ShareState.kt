/*
 * Background image load states: in progress, loaded with its file, or failed.
 */
package ch.admin.swisstopo.smartstory

import java.io.File

sealed class ShareState {
    object Loading : ShareState()
    data class Loaded(val file : File) : ShareState()
    object Error : ShareState()
}
