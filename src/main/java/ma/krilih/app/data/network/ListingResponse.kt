package ma.krilih.app.data.network

/**
 * The single listing comes either nested under `annonce` or under `data`.
 * [item] covers both shapes, preferring `annonce`.
 */
data class ListingResponse(
    val success: Boolean? = null,
    val annonce: ListingDto? = null,
    val data: ListingDto? = null,
    val message: String? = null
) {
    /**
     * If both are present, `annonce` wins and `data` is ignored. Returns null only when neither is
     * set.
     */
    fun item(): ListingDto? = annonce ?: data
}
