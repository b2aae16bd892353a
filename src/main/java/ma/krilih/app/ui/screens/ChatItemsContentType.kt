/*
 * Gives every chat list item the same null content type.
 */
package ma.krilih.app.ui.screens

class ChatItemsContentType(private val items: List<RawChatMessage>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
