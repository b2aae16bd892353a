/*
 * Wraps a conversation-creation reply whose conversation may arrive under either of two keys.
 */
package ma.krilih.app.data.network

data class ConversationCreateResponse(
    val success: Boolean? = null,
    val conversation: ConversationDto? = null,
    val data: ConversationDto? = null,
    val message: String? = null
) {
    /**
     * Prefers conversation over data; null when neither is present.
     */
    fun item(): ConversationDto? = conversation ?: data
}
