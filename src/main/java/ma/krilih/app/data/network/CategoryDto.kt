/*
 * Holds a category name and its count; either may be null.
 */
package ma.krilih.app.data.network

data class CategoryDto(
    val nom: String? = null,
    val count: Int? = null
)
