/*
 * Wraps a video reply: a success flag, an optional video and a message.
 */
package ma.krilih.app.data.network

data class VideoResponse(
    val success: Boolean? = null,
    val video: VideoDto? = null,
    val message: String? = null
)
