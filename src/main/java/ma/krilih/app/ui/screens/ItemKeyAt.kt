package ma.krilih.app.ui.screens

/**
 * Maps an index to the key of the item at that position.
 */
class ItemKeyAt(
    private val key: Function1<Any?, Any>,
    private val items: List<Any?>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        // Throws IndexOutOfBoundsException when index is outside items.
        return key(items[index])
    }
}
