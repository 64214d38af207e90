/*
 * Makes ValueLiveData's protected setValue and postValue public so holders can update the value.
 */
package app.livedata

open class PostableValueLiveData<T>(initialValue: T) : ValueLiveData<T>(initialValue) {

    public override fun setValue(value: T) {
        super.setValue(value)
    }

    public override fun postValue(value: T) {
        super.postValue(value)
    }
}
