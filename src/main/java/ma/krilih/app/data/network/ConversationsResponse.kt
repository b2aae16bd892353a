/*
 * Conversation list reply; the list may come under either of two keys.
 */
package ma.krilih.app.data.network

data class ConversationsResponse(
    val success: Boolean? = null,
    val conversations: List<ConversationDto>? = null,
    val data: List<ConversationDto>? = null,
    val message: String? = null
) {
    /**
     * Prefers conversations, then data; never null, and empty when both are missing.
     */
    fun list(): List<ConversationDto> = conversations ?: data ?: emptyList()
}
