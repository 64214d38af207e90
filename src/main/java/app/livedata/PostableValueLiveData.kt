package app.livedata

open class PostableValueLiveData<T>(initialValue: T) : ValueLiveData<T>(initialValue) {

    /**
     * Both overrides delegate unchanged; only their declared visibility is public.
     */
    public override fun r(value: T) {
        super.r(value)
    }

    public override fun p(value: T) {
        super.p(value)
    }
}
