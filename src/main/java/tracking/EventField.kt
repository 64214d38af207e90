package tracking

/**
 * A named value sent with an analytics event; only string and int fields are kept.
 */
sealed class EventField<T>(val name: String, val value: T) {
    class StringField(name: String, value: String) : EventField<String>(name, value)

    class IntField(name: String, value: Long) : EventField<Long>(name, value) {
        constructor(name: String, value: Int) : this(name, value.toLong())
    }
}
