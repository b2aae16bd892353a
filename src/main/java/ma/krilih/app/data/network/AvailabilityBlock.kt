/*
 * Describes one availability block parsed from JSON, where start and end may arrive under either
 * of two field names.
 */
package ma.krilih.app.data.network

import com.squareup.moshi.Json

data class AvailabilityBlock(
    @param:Json(name = "_id") val mongoId: String? = null,
    val id: String? = null,
    val debut: String? = null,
    val fin: String? = null,
    val dateDebut: String? = null,
    val dateFin: String? = null,
    val motif: String? = null,
    val type: String? = null,
    val statut: String? = null,
) {
    /**
     * Uses debut, and falls back to dateDebut only when debut is null.
     */
    val resolvedStart: String?
        get() = debut ?: dateDebut

    val resolvedEnd: String?
        get() = fin ?: dateFin
}
