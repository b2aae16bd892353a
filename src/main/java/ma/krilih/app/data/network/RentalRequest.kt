/*
 * Body for requesting a rental; dates and phone are required, while message and pickup address
 * default to null.
 */
package ma.krilih.app.data.network

data class RentalRequest(
    val annonceId: String,
    val dateDebut: String,
    val dateFin: String,
    val telephoneLocataire: String,
    val messageLocataire: String? = null,
    val livraisonDemandee: Boolean = false,
    val adresseRetrait: String? = null,
)
