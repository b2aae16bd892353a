/*
 * Two Compose screens for messaging, both driven by KrilihViewModel: a list of the user's
 * conversations and a single chat thread with a message composer. Each screen collects the view
 * model's state with collectAsStateWithLifecycle and starts its load from a LaunchedEffect rather
 * than on every recomposition. Tapping a conversation passes its resolvedId through onChat, and
 * ChatScreen receives that value as id. ChatScreen also reads and clears the shared vm.action
 * state, which tracks sending.
 */
package ma.krilih.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ma.krilih.app.R
import ma.krilih.app.ui.KrilihViewModel
import ma.krilih.app.ui.components.AuthRequired
import ma.krilih.app.ui.components.KrilihHeader
import ma.krilih.app.ui.components.SitePage
import ma.krilih.app.ui.components.SitePanel
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * Shows the signed-in user's conversations and reports a tap through onChat with that
 * conversation's resolvedId. Signed-out users see the AuthRequired prompt instead.
 */
@Composable
fun ConversationsScreen(vm: KrilihViewModel, onLogin: () -> Unit, onChat: (String) -> Unit) {
    val session by vm.session.collectAsStateWithLifecycle(); val conversations by vm.conversations.collectAsStateWithLifecycle()
    // The effect is keyed on loggedIn and placed before the early return, so it stays registered
    // while signed out. It loads conversations again when the user logs in from the prompt.
    LaunchedEffect(session.loggedIn) { if (session.loggedIn) vm.loadConversations() }
    if (!session.loggedIn) { AuthRequired(onLogin); return }
    // Only one branch is shown at a time, and loading wins over error. Blank ids get keys based on
    // position, such as "conversation-3" for index 3. The other party's name depends on the
    // current user: if they are the proprietaire, the locataire's displayName is shown, or an
    // empty string when it is null; otherwise resolvedSeller is shown.
    SitePage { Column(Modifier.fillMaxSize()) { KrilihHeader(stringResource(R.string.messages), stringResource(R.string.secure_marketplace)); if (conversations.loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = KrilihPalette.orange) else if (conversations.error != null) Text(conversations.error!!, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) else if (conversations.data.isEmpty()) Text(stringResource(R.string.no_messages), Modifier.padding(20.dp), color = KrilihPalette.soft) else LazyColumn(contentPadding = PaddingValues(14.dp, 10.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) { itemsIndexed(conversations.data, key = { index, item -> item.resolvedId.ifBlank { "conversation-$index" } }) { _, item -> SitePanel(Modifier.fillMaxWidth().clickable { onChat(item.resolvedId) }) { Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) { Text(stringResource(R.string.conversation_with, if (item.proprietaire?.resolvedId == session.userId) item.locataire?.displayName.orEmpty() else item.resolvedSeller), color = KrilihPalette.ink, fontWeight = FontWeight.ExtraBold, modifier = Modifier.weight(1f)); Text(stringResource(R.string.open_chat), color = KrilihPalette.orange, fontWeight = FontWeight.Bold) } } } } } }
}
/**
 * Shows the messages of conversation id with a composer at the bottom. Both the arrow and the
 * "back" label call onBack.
 */
@Composable
fun ChatScreen(vm: KrilihViewModel, id: String, onBack: () -> Unit) {
    // The draft uses rememberSaveable, so typed text survives configuration changes.
    val chat by vm.chat.collectAsStateWithLifecycle(); val session by vm.session.collectAsStateWithLifecycle(); val action by vm.action.collectAsStateWithLifecycle(); var text by rememberSaveable { mutableStateOf("") }
    // Keyed on id, so opening another thread first clears leftover action state, such as a send
    // error from the previous chat. A blank id skips loading and leaves the chat state untouched.
    LaunchedEffect(id) { vm.clearAction(); if (id.isNotBlank()) vm.loadMessages(id) }
    // Unlike the list screen, the progress bar, the error and the messages can all be visible at
    // once. The empty placeholder appears only when no load is running. A message counts as mine
    // only when userId is non-null and equals senderId, so with no userId every bubble is
    // left-aligned and white. Send is enabled when the trimmed text is non-blank and no action is
    // running, but the untrimmed text is sent. The draft is cleared only when sendMessage invokes
    // the lambda it was given.
    SitePage { Column(Modifier.fillMaxSize()) { Surface(color = Color.White, shadowElevation = 3.dp) { Row(Modifier.fillMaxWidth().statusBarsPadding().padding(8.dp), verticalAlignment = Alignment.CenterVertically) { IconButton(onBack) { Text("\u2190", fontSize = 22.sp) }; Text(stringResource(R.string.back), modifier = Modifier.clickable(onClick = onBack), fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f)); Column(horizontalAlignment = Alignment.End) { Text(stringResource(R.string.secure_thread), color = KrilihPalette.orange, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold); Text(stringResource(R.string.conversation_details), color = KrilihPalette.soft, fontSize = 10.sp, fontWeight = FontWeight.Bold, maxLines = 1) } } }; if (chat.loading) LinearProgressIndicator(modifier = Modifier.fillMaxWidth(), color = KrilihPalette.orange); chat.error?.let { Text(it, Modifier.padding(12.dp), color = MaterialTheme.colorScheme.error) }; LazyColumn(Modifier.weight(1f).fillMaxWidth(), contentPadding = PaddingValues(12.dp)) { if (chat.data.isEmpty() && !chat.loading) item { Text(stringResource(R.string.no_mobile_messages), color = KrilihPalette.soft, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth().padding(24.dp)) }; itemsIndexed(chat.data, key = { index, item -> item.resolvedId.ifBlank { "message-$index" } }) { _, message -> val mine = session.userId != null && message.senderId == session.userId; Column(Modifier.fillMaxWidth(), horizontalAlignment = if (mine) Alignment.End else Alignment.Start) { Surface(shape = RoundedCornerShape(18.dp), color = if (mine) KrilihPalette.midnight else Color.White) { Text(message.content, Modifier.padding(12.dp, 9.dp), color = if (mine) Color.White else KrilihPalette.ink) }; Text(message.createdAt.orEmpty(), color = KrilihPalette.soft, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp)) }; Spacer(Modifier.height(8.dp)) } }; action.error?.let { Text(it, Modifier.padding(horizontal = 12.dp), color = MaterialTheme.colorScheme.error) }; Surface(color = Color.White, shadowElevation = 5.dp) { Row(Modifier.fillMaxWidth().imePadding().navigationBarsPadding().padding(10.dp), verticalAlignment = Alignment.Bottom) { OutlinedTextField(text, { text = it }, modifier = Modifier.weight(1f), singleLine = false, maxLines = 3, placeholder = { Text(stringResource(R.string.type_message)) }, shape = RoundedCornerShape(14.dp)); Spacer(Modifier.width(8.dp)); Button(enabled = text.trim().isNotBlank() && !action.loading, onClick = { vm.sendMessage(id, text) { text = "" } }) { Text(if (action.loading) stringResource(R.string.loading) else stringResource(R.string.send), color = Color.White) } } } } }
}
