/*
 * A MutableLiveData that takes an initial value. Each override only delegates to the parent, so it
 * behaves the same as the parent.
 */
package support

import androidx.lifecycle.MutableLiveData

class MutableLiveValue<T>(value: T?) : MutableLiveData<T>(value) {
    override fun setValue(value: T?) {
        super.setValue(value)
    }

    override fun postValue(value: T?) {
        super.postValue(value)
    }

    override fun getValue(): T? {
        return super.getValue()
    }
}
