/*
 * Rental list response; list() takes locations, else data, else an empty list.
 */
package ma.krilih.app.data.network

data class RentalsResponse(
    val success: Boolean? = null,
    val locations: List<RentalDto>? = null,
    val data: List<RentalDto>? = null,
    val message: String? = null,
) {
    fun list(): List<RentalDto> = locations ?: data ?: emptyList()
}
