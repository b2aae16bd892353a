/*
 * Wraps the view model's mark-all-read call as a no-argument function value.
 */
package ma.krilih.app.ui.screens

import ma.krilih.app.ui.KrilihViewModel

internal class MarkAllNotificationsReadAction(
    private val receiver: KrilihViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.markAllNotificationsRead()
    }
}
