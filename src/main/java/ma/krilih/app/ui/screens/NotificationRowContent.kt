/*
 * Renders one notification as a row, with a title and message column on the left and a delete
 * button at the end. The title's weight shows read state, and the button asks the view model to
 * delete by resolved id. Content must run inside a composition.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ma.krilih.app.data.network.NotificationDto
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.theme.KrilihPalette

internal class NotificationRowContent(
    private val vm: KrilihViewModel,
    private val notification: NotificationDto,
) {
    @Composable
    fun Content() {
        // The 13 dp padding wraps both the text and the button; Top alignment keeps the button
        // level with the title when the message runs to several lines.
        Row(
            modifier = Modifier
                    .fillMaxWidth()
                    .padding(13.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Weight 1 gives the text column all width the icon button leaves, so long text wraps
            // instead of pushing the button off the row.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Unread notifications get the heavier ExtraBold title so they stand out; read
                // ones drop to SemiBold.
                val weight: FontWeight = if (notification.isRead) {
                        FontWeight.SemiBold
                    } else {
                        FontWeight.ExtraBold
                    }
                Text(
                    text = notification.displayTitle,
                    color = KrilihPalette.text,
                    fontWeight = weight,
                )
                Spacer(Modifier.height(4.dp))
                Text(
                    text = notification.displayMessage,
                    color = KrilihPalette.soft,
                )
            }
            // Deletes by resolvedId, the same id used for marking as read. The content description
            // is null, so screen readers get no label for this button.
            IconButton(
                onClick = { vm.deleteNotification(notification.resolvedId) },
            ) {
                Icon(Icons.Default.Delete, contentDescription = null)
            }
        }
    }
}
