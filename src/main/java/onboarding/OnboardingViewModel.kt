/*
 * Holds the onboarding button's label resource and click action as observable values. They start
 * as the continue label and a no-op action, and setButton replaces both together.
 */
package onboarding

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import app.livedata.PostableValueLiveData
import ch.admin.swisstopo.R

class OnboardingViewModel(application: Application) : AndroidViewModel(application) {
    val labelRes = PostableValueLiveData(R.string.continue_button)
    val clickAction = PostableValueLiveData<() -> Unit> { }

    fun setButton(label: Int, onClickAction: () -> Unit) {
        this.labelRes.value = label
        this.clickAction.value = onClickAction
    }
}
