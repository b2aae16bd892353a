/*
 * Shared reply shape; every field is nullable and stays null when absent.
 */
package ma.krilih.app.data.network

data class GenericResponse(
    val success: Boolean? = null,
    val message: String? = null,
    val count: Int? = null,
    val nombre: Int? = null,
    val nonLus: Int? = null,
    val isFavorite: Boolean? = null,
    val favoris: Int? = null,
    val nombreFavoris: Int? = null
)
