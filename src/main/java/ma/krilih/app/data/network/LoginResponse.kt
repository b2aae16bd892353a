/*
 * Models a login reply that may carry the token and the account under either of two keys.
 */
package ma.krilih.app.data.network

data class LoginResponse(
    val success: Boolean? = null,
    val token: String? = null,
    val accessToken: String? = null,
    val user: UserDto? = null,
    val utilisateur: UserDto? = null,
    val message: String? = null,
) {
    /**
     * token wins over accessToken; null only when both are absent.
     */
    fun authToken(): String? = token ?: accessToken
    fun account(): UserDto? = user ?: utilisateur
}
