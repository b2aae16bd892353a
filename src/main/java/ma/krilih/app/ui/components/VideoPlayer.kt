/*
 * Plays a video from a URL inside a black box with rounded corners, using the platform VideoView
 * hosted through AndroidView. The URL first goes through KrilihRepository.imageUrl, and a null
 * result leaves only the empty black box. The factory builds the view once, with a media
 * controller and a prepared listener. The update block reloads the view only when the URL differs
 * from the one in its tag.
 */
package ma.krilih.app.ui.components

import android.widget.MediaController
import android.widget.VideoView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import ma.krilih.app.data.repository.KrilihRepository

@Composable
fun KrilihVideoPlayer(
    url: String?,
    modifier: Modifier = Modifier
) {
    val videoUrl = KrilihRepository.imageUrl(url)

    Box(
        modifier = modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        if (videoUrl != null) {
            AndroidView(
                factory = { context ->
                    VideoView(context).apply videoView@{
                        val mediaController = MediaController(context).apply {
                            // Anchoring the controller to the VideoView itself places the playback
                            // controls over the video.
                            setAnchorView(this@videoView)
                        }
                        setMediaController(mediaController)
                        setVideoPath(videoUrl)
                        setOnPreparedListener { mediaPlayer ->
                            mediaPlayer.isLooping = false
                            // Nothing calls start(), so after the seek to the 1 ms position the
                            // video waits for the user to press play.
                            seekTo(1)
                        }
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { videoView ->
                    if (videoView.tag != videoUrl) {
                        // The tag holds the last loaded URL, so recomposing with the same URL does
                        // not reload and restart the video.
                        videoView.tag = videoUrl
                        videoView.setVideoPath(videoUrl)
                    }
                }
            )
        }
    }
}
