/*
 * Rental record decoded with Moshi; every field is nullable with a null default, and the JSON key
 * _id fills mongoId.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class RentalDto(
    @Json(name = "_id")
    val mongoId: String? = null,
    val id: String? = null,
    val annonce: ListingDto? = null,
    val locataire: UserDto? = null,
    val proprietaire: UserDto? = null,
    val dateDebut: String? = null,
    val dateFin: String? = null,
    val total: Double? = null,
    val devise: String? = null,
    val statut: String? = null,
    val createdAt: String? = null,
) {
    /**
     * Falls back to id, then to an empty string when neither is present.
     */
    val resolvedId: String get() = mongoId ?: id ?: ""
}
