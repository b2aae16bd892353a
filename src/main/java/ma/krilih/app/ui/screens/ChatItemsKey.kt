/*
 * Wraps a key function of index and message into a lambda taking only the index.
 */
package ma.krilih.app.ui.screens

import ma.krilih.app.data.network.MessageDto

typealias RawChatMessage = MessageDto

class ChatItemsKey(
    private val key: (Int, RawChatMessage) -> Any,
    private val items: List<RawChatMessage>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
