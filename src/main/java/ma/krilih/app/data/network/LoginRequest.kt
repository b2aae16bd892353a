/*
 * The email and password sent as a login request body.
 */
package ma.krilih.app.data.network

data class LoginRequest(
    val email: String,
    val password: String
)
