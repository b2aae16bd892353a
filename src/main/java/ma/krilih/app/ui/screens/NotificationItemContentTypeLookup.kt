/*
 * Maps a list index to its item's content type via the supplied function.
 */
package ma.krilih.app.ui.screens

class NotificationItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
