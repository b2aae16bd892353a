/*
 * Models one chat message, with getters that pick between or default its nullable fields.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class MessageDto(
    @Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val contenu: String? = null,
    val expediteur: UserDto? = null,
    val lu: Boolean? = null,
    val createdAt: String? = null,
) {
    /**
     * _id wins over id; with neither present the result falls back to an empty string rather than
     * null.
     */
    val resolvedId: String get() = mongoId ?: id ?: ""
    /**
     * Null when expediteur is absent.
     */
    val senderId: String? get() = expediteur?.resolvedId
    val content: String get() = contenu.orEmpty()
}
