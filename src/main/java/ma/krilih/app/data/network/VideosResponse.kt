package ma.krilih.app.data.network

/**
 * A page of listings with a video, as GET videos returns it.
 */
data class VideosResponse(
    val success: Boolean? = null,
    val total: Int? = null,
    val page: Int? = null,
    val pages: Int? = null,
    val annonces: List<ListingDto>? = null,
    val data: List<ListingDto>? = null,
    val message: String? = null,
) {
    /**
     * Rows may come under annonces or under data. annonces wins, and if both are missing the
     * result is an empty list.
     */
    fun list(): List<ListingDto> = annonces ?: data ?: emptyList()
    /**
     * A missing page counts as the first.
     */
    fun resolvedPage(): Int = page ?: 1
    fun resolvedPages(): Int? = pages
}
