/*
 * Holds a user account parsed by Moshi, every field nullable; the computed properties pick one
 * value among alternative field names.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class UserDto(
    @Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val nom: String? = null,
    val prenom: String? = null,
    val email: String? = null,
    val telephone: String? = null,
    val phone: String? = null,
    val ville: String? = null,
    val city: String? = null,
    val photo: String? = null,
    val role: String? = null,
    val pack: String? = null,
    val typeCompte: String? = null,
    val plan: String? = null,
    val adresse: String? = null,
    val cin: String? = null,
    val informationsContractuellesConfirmees: Boolean? = null,
    val actif: Boolean? = null
) {
    /**
     * Empty when neither _id nor id is present.
     */
    val resolvedId: String
        get() = mongoId ?: id.orEmpty()

    /**
     * Joins nom and prenom with a space; a blank result falls back to email, then to "KRILIH".
     */
    val displayName: String
        get() = listOfNotNull(nom, prenom).joinToString(" ").ifBlank { email ?: "KRILIH" }

    val displayPhone: String?
        get() = telephone ?: phone

    val displayCity: String?
        get() = ville ?: city

    /**
     * Takes the first non-null of plan, pack and typeCompte, else "normal".
     */
    val displayPack: String
        get() = plan ?: pack ?: typeCompte ?: "normal"
}
