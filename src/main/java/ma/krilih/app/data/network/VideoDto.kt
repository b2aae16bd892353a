/*
 * Describes one video parsed from JSON, every field nullable.
 */
package ma.krilih.app.data.network

data class VideoDto(
    val url: String? = null,
    val mime: String? = null,
    val taille: Long? = null,
    val duree: Int? = null,
    val miniature: String? = null
)
