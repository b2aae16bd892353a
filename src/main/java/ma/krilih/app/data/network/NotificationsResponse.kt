/*
 * Wraps a notification list response whose array may come under either key; list() prefers
 * notifications, then data, and otherwise returns an empty list.
 */
package ma.krilih.app.data.network

data class NotificationsResponse(
    val success: Boolean? = null,
    val notifications: List<NotificationDto>? = null,
    val data: List<NotificationDto>? = null,
    val count: Int? = null,
    val nombre: Int? = null,
    val message: String? = null
) {
    fun list(): List<NotificationDto> = notifications ?: data ?: emptyList()
}
