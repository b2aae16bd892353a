package ma.krilih.app.data.network

/** Corps JSON vide. */
data class EmptyJson(
    val _krilih: String? = null
)
