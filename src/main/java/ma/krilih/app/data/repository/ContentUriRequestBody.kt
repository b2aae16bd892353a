/*
 * Turns a content URI into an OkHttp request body. The file is read in chunks straight from the
 * ContentResolver while the body is written, and an IOException stops the upload once the running
 * byte count passes the limit.
 */
package ma.krilih.app.data.repository

import android.content.ContentResolver
import android.net.Uri
import android.provider.OpenableColumns
import java.io.IOException
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okio.BufferedSink

/**
 * Streams a content URI through the ContentResolver; fails past [maxBytes] instead of sending more.
 */
class ContentUriRequestBody(
    private val resolver: ContentResolver,
    private val uri: Uri,
    private val mime: String,
    private val maxBytes: Long,
    private val label: String
) : RequestBody() {
    /**
     * The size comes from the asset descriptor, then from the OpenableColumns.SIZE query, and
     * otherwise is -1, which OkHttp reads as an unknown length.
     */
    private val length: Long by lazy {
        runCatching { resolver.openAssetFileDescriptor(uri, "r")?.use { it.length } }.getOrNull()?.takeIf { it >= 0 }
            ?: runCatching { resolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use { cursor -> if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else null } }.getOrNull()
            ?: -1L
    }

    override fun contentType() = mime.toMediaTypeOrNull()

    override fun contentLength(): Long = length

    override fun writeTo(sink: BufferedSink) {
        val input = resolver.openInputStream(uri) ?: throw IOException("$label illisible")
        input.use { stream ->
            val buffer = ByteArray(8192)
            var total = 0L
            while (true) {
                val read = stream.read(buffer)
                if (read < 0) break
                total += read
                // The limit is checked before each write. With maxBytes 10 and two 8-byte reads,
                // the first 8 bytes are sent and the second read fails at a total of 16.
                if (total > maxBytes) throw IOException("$label trop volumineuse (maximum $maxBytes octets)")
                sink.write(buffer, 0, read)
            }
        }
    }
}
