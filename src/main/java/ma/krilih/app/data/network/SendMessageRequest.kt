package ma.krilih.app.data.network

// ─────────── Messagerie ───────────
data class SendMessageRequest(val contenu: String)
