/*
 * Maps a list index to its item's key using the supplied key function.
 */
package ma.krilih.app.ui.screens

class NotificationItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return key(items[index])
    }
}
