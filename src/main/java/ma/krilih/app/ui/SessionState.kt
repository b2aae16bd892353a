/*
 * Holds the session's progress, login flag, user and error, with loading true by default.
 */
package ma.krilih.app.ui

import ma.krilih.app.data.network.UserDto

data class SessionState(
    val loading: Boolean = true,
    val loggedIn: Boolean = false,
    val user: UserDto? = null,
    val error: String? = null,
) {
    /**
     * A missing user or a blank resolvedId both give null, so a non-null userId is never blank.
     */
    val userId: String? get() = user?.resolvedId?.ifBlank { null }
}
