/*
 * Favorite status reply, accepting any of three flag names.
 */
package ma.krilih.app.data.network

data class FavoriteStatusResponse(
    val favori: Boolean? = null,
    val isFavori: Boolean? = null,
    val isFavorite: Boolean? = null
) {
    /**
     * First non-null flag in the order favori, isFavori, isFavorite; false if all are null.
     */
    fun value(): Boolean = favori ?: isFavori ?: isFavorite ?: false
}
