/*
 * ViewModel that holds one Boolean flag, starting as true.
 */
package app.ui

import androidx.lifecycle.ViewModel
import app.livedata.PostableValueLiveData

class FlagViewModel : ViewModel() {
    val flag: PostableValueLiveData<Boolean> =
        PostableValueLiveData(true)
}
