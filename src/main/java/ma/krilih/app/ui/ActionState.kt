/*
 * Tracks one action's progress, success message and error; loading simply mirrors busy.
 */
package ma.krilih.app.ui

data class ActionState(
    val busy: Boolean = false,
    val message: String? = null,
    val error: String? = null,
) {
    val loading: Boolean get() = busy
}
