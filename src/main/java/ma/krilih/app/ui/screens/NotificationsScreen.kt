/*
 * Lists the signed-in user's notifications under a mark-all-read button, and shows the login
 * prompt to guests. Session and notification state come from the view model, which is asked to
 * load only after login. Marking read and deleting go through action objects built from the view
 * model and each notification, which are passed where click handlers are expected.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AsyncListContent
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.components.SitePanel
import ma.krilih.app.ui.theme.KrilihPalette

/** Tapping a row marks it read; the row's own button deletes it. */
@Composable
fun NotificationsScreen(vm: KrilihViewModel, onBack: () -> Unit, onLogin: () -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle()
    val notifications by vm.notifications.collectAsStateWithLifecycle()
    // The effect is keyed on loggedIn. It loads when the screen opens signed in and again when a
    // guest logs in while the screen is shown; logging out starts no load.
    LaunchedEffect(session.loggedIn) { if (session.loggedIn) vm.loadNotifications() }
    SitePage {
        Column(Modifier.fillMaxSize()) {
        TopBar(stringResource(R.string.notifications), onBack)
        if (!session.loggedIn) AuthRequired(onLogin) else {
            TextButton(MarkAllNotificationsReadAction(vm), Modifier.align(Alignment.End)) { Text(stringResource(R.string.mark_all_read), color = KrilihPalette.Orange, fontWeight = FontWeight.Bold) }
            AsyncListContent(notifications.loading, notifications.error, notifications.data, stringResource(R.string.no_notifications)) { rows ->
                LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(14.dp, 4.dp, 14.dp, 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { items(rows) { notification -> SitePanel(Modifier.fillMaxWidth().clickable(onClick = MarkNotificationReadAction(notification, vm))) { NotificationRowContent(vm, notification).Content() } } }
            }
        }
        }
    }
}
