/*
 * Reply to sending a message; every field is nullable, including the MessageDto.
 */
package ma.krilih.app.data.network

data class SendMessageResponse(
    val success: Boolean? = null,
    val data: MessageDto? = null,
    val message: String? = null,
)
