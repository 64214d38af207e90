/*
 * Holds a mutable sensitivity value, starting at 0.5, inside a ViewModel.
 */
package app.sensitivity

import androidx.lifecycle.ViewModel

class SensitivityViewModel : ViewModel() {

    var sensitivity: Float = 0.5f
}
