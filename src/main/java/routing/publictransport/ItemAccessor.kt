/*
 * Reads the item at the index, so a bad index throws, then always returns null.
 */
package routing.publictransport

internal class ItemAccessor(
    private val items: List<@JvmSuppressWildcards Any?>,
) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
