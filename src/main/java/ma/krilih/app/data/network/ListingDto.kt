package ma.krilih.app.data.network

import com.squareup.moshi.Json

/**
 * A listing as returned by the API. The Mongo `_id` maps to [mongoId]; [resolvedId]
 * falls back to [id] when it is absent.
 */
data class ListingDto(
    @Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val titre: String? = null,
    val description: String? = null,
    val categorie: String? = null,
    val sousCategorie: String? = null,

    val prix: Double? = null,
    val unitePrix: String? = null,   // "jour" when null
    val devise: String? = null,      // "MAD" (default when null)
    val caution: Double? = null,

    val ville: String? = null,
    val adresse: String? = null,
    val etat: String? = null,
    val telephone: String? = null,

    val disponible: Boolean? = null,
    val statut: String? = null,

    val vues: Int? = null,
    val contacts: Int? = null,

    val images: List<ImageDto>? = null,
    val video: VideoDto? = null,
    val tags: List<String>? = null,

    val proprietaire: UserDto? = null,

    val livraisonPossible: Boolean? = null,
    val retraitSurPlace: Boolean? = null,
    val assuranceIncluse: Boolean? = null,
    val dureeMin: Int? = null,
    val dureeMax: Int? = null,
    val createdAt: String? = null
) {
    /**
     * Prefers the Mongo `_id` over `id`. When both are null the result is an empty string, not
     * null, so callers must treat "" as "no id" rather than a real key.
     */
    val resolvedId: String get() = mongoId ?: id ?: ""
    /**
     * Currency falls back to "MAD" whenever `devise` is null.
     */
    val currency: String get() = devise ?: "MAD"
    /**
     * Price unit falls back to "jour" whenever `unitePrix` is null.
     */
    val unit: String get() = unitePrix ?: "jour"
}
