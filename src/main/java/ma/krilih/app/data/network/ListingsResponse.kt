/*
 * Models a paged listings response whose items may arrive under either of two keys.
 */
package ma.krilih.app.data.network

data class ListingsResponse(
    val success: Boolean? = null,
    val total: Int? = null,
    val page: Int? = null,
    val limit: Int? = null,
    val pages: Int? = null,
    val annonces: List<ListingDto>? = null,
    val data: List<ListingDto>? = null,
    val message: String? = null,
) {
    /**
     * annonces is used when present, otherwise data; if both are null the result is an empty list.
     */
    fun list(): List<ListingDto> = annonces ?: data ?: emptyList()
}
