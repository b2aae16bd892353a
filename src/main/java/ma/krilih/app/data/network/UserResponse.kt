/*
 * Wraps a user reply; account() returns the first of user, utilisateur or data that is set.
 */
package ma.krilih.app.data.network

data class UserResponse(
    val success: Boolean? = null,
    val user: UserDto? = null,
    val utilisateur: UserDto? = null,
    val data: UserDto? = null,
    val message: String? = null
) {
    fun account(): UserDto? = user ?: utilisateur ?: data
}
