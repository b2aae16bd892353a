/*
 * Conversation summary with listing, both parties and last-message details, read from JSON.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class ConversationDto(
    @param:Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val annonce: ListingDto? = null,
    val locataire: UserDto? = null,
    val proprietaire: UserDto? = null,
    val dernierMessage: String? = null,
    val dernierMessageAt: String? = null,
    val nonLus: Int? = null,
    val unreadCount: Int? = null
) {
    /**
     * Uses the "_id" value, then id; empty string when both are null.
     */
    val resolvedId: String
        get() = mongoId ?: id ?: ""
    /**
     * Owner's display name, or empty when the owner or its name is missing.
     */
    val resolvedSeller: String get() = proprietaire?.displayName.orEmpty()
}
