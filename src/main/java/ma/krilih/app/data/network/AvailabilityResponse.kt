/*
 * Models an availability reply: an overall flag plus unavailable dates, periods and blocks, every
 * field nullable and null by default.
 */
package ma.krilih.app.data.network

data class AvailabilityResponse(
    val success: Boolean? = null,
    val annonceId: String? = null,
    val disponibleGlobalement: Boolean? = null,
    val datesIndisponibles: List<String>? = null,
    val periodes: List<AvailabilityPeriod>? = null,
    val blocks: List<AvailabilityBlock>? = null,
    val message: String? = null,
)
