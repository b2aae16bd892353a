/*
 * Holds a list load's progress flag, loaded items and optional error.
 */
package ma.krilih.app.ui

data class AsyncList<T>(
    val loading: Boolean = false,
    val data: List<T> = emptyList(),
    val error: String? = null,
)
