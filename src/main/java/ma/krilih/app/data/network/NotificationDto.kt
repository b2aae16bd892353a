/*
 * Maps a notification whose fields may arrive under alternative keys; the getters take the first
 * non-null value.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class NotificationDto(
    @Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val type: String? = null,
    val titre: String? = null,
    val title: String? = null,
    val message: String? = null,
    val contenu: String? = null,
    val lue: Boolean? = null,
    val lu: Boolean? = null,
    val read: Boolean? = null,
    val url: String? = null,
    val createdAt: String? = null,
    val date: String? = null
) {
    /**
     * Prefers the "_id" key over id, and yields an empty string when both are absent.
     */
    val resolvedId: String get() = mongoId ?: id ?: ""

    val displayTitle: String
        get() = titre ?: title ?: "Notification"

    val displayMessage: String
        get() = message ?: contenu ?: ""

    /**
     * Counts as read if any of the three flags is true; null flags count as unread.
     */
    val isRead: Boolean
        get() = lue == true || lu == true || read == true
}
