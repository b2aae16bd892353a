/*
 * Function value that marks one notification read through the view model.
 */
package ma.krilih.app.ui.screens

import ma.krilih.app.data.network.NotificationDto
import ma.krilih.app.ui.KrilihViewModel

internal class MarkNotificationReadAction(
    private val notification: NotificationDto,
    private val vm: KrilihViewModel,
) : () -> Unit {
    override fun invoke() {
        // Already-read notifications trigger no view model call.
        if (!notification.isRead) {
            vm.markNotificationRead(notification.resolvedId)
        }
    }
}
