/*
 * Holds an image URL and a principale flag, both nullable.
 */
package ma.krilih.app.data.network

data class ImageDto(
    val url: String? = null,
    val principale: Boolean? = null
)
