/*
 * Keeps the current app error state for observers; postValue lets any thread set it.
 */
package error

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import ch.admin.swisstopo.app.shared.errors.AppErrorState

class ErrorViewModel(application: Application) : AndroidViewModel(application) {
    private val mutableAppErrorState = MutableLiveData<AppErrorState>()
    val appErrorState: LiveData<AppErrorState> = mutableAppErrorState

    fun setAppErrorState(errorState: AppErrorState?) {
        // A null state is ignored, so observers keep the last error instead of receiving null.
        if (errorState != null) {
            mutableAppErrorState.postValue(errorState)
        }
    }
}
