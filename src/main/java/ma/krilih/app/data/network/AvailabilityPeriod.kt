/*
 * Holds one date range with its status, every field optional.
 */
package ma.krilih.app.data.network

data class AvailabilityPeriod(
    val dateDebut: String? = null,
    val dateFin: String? = null,
    val statut: String? = null,
)
