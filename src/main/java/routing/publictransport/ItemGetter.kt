/*
 * Looks up a list element by an index given as any Number and passes it through mapper.
 */
package routing.publictransport

class ItemGetter(
    private val mapper: Function1<Any?, Any?>,
    private val items: List<Any?>
) : Function1<Any?, Any?> {

    fun getItem(i: Int) = mapper(items.get(i))

    override fun invoke(p1: Any?): Any? {
        // A fractional index is truncated, so 2.7 reads index 2.
        return getItem((p1 as Number).toInt())
    }
}
