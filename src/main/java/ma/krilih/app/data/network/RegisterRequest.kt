/*
 * Carries the registration fields, all required and non-null, including the
 * contractual-information confirmation flag.
 */
package ma.krilih.app.data.network

data class RegisterRequest(
    val nom: String,
    val email: String,
    val phone: String,
    val city: String,
    val adresse: String,
    val cin: String,
    val informationsContractuellesConfirmees: Boolean,
    val password: String
)
