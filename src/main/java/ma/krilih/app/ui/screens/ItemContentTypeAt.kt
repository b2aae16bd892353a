package ma.krilih.app.ui.screens

/**
 * Maps an index to the content type of the item at that position.
 */
class ItemContentTypeAt(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        // Index must lie within items, otherwise the list lookup throws.
        return contentType(items[index])
    }
}
