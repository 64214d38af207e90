/*
 * Wraps a two-argument item renderer so it can be called with an index alone, pairing each index
 * with its list item.
 */
package routing.publictransport

internal class IndexedItemRenderer(
    private val content: (Int, Any?) -> Any,
    private val items: List<@JvmSuppressWildcards Any?>,
) : (Int) -> Any {

    override fun invoke(index: Int): Any {
        return content(index, items[index])
    }
}
