/*
 * Subclasses supply a single view model through createViewModel. create ignores the requested
 * class and casts the result unchecked, so callers must ask for VM's class.
 */
package app.util2

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

abstract class ViewModelFactory<VM : ViewModel> : ViewModelProvider.Factory {

    abstract fun createViewModel(): VM

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return createViewModel() as T
    }
}
