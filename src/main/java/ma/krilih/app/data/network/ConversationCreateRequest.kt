/*
 * Request body naming the listing to discuss, with an optional location id.
 */
package ma.krilih.app.data.network

data class ConversationCreateRequest(
    val annonceId: String,
    val locationId: String? = null
)
