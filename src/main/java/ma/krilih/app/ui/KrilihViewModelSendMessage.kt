/*
 * Sends a chat message through the view model's repository, then reloads that conversation and the
 * conversation list.
 */
package ma.krilih.app.ui

suspend fun KrilihViewModel.sendMessageAction(id: String, content: String, onSent: () -> Unit) {
    // Blank content returns before beginAction is called; a false result from it also skips
    // sending.
    if (content.isBlank() || !beginAction()) return
    runCatching { repo.sendMessage(id, content) }
        .onSuccess {
            _action.value = ActionState(message = "OK")
            onSent()
            loadMessages(id)
            loadConversations()
        }
        .onFailure { actionFailure(it) }
}
