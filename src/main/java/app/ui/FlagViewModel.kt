package app.ui

import androidx.lifecycle.d1_2
import app.livedata.PostableValueLiveData

class FlagViewModel : d1_2() {
    /**
     * The flag reads true until something posts a value.
     */
    val flag: PostableValueLiveData<Boolean> =
        PostableValueLiveData(true)
}
