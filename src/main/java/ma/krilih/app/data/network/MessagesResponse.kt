/*
 * Models a message list reply whose items may arrive under either of two keys.
 */
package ma.krilih.app.data.network

data class MessagesResponse(
    val success: Boolean? = null,
    val messages: List<MessageDto>? = null,
    val data: List<MessageDto>? = null,
    val message: String? = null,
) {
    /**
     * messages wins over data; neither gives an empty list.
     */
    fun list(): List<MessageDto> = messages ?: data ?: emptyList()
}
