/*
 * Holds one listing screen's state: load progress, listing, error, unavailable dates and favorite
 * flag.
 */
package ma.krilih.app.ui

import ma.krilih.app.data.network.ListingDto

data class DetailState(
    val loading: Boolean = false,
    val item: ListingDto? = null,
    val error: String? = null,
    val unavailableDates: List<String> = emptyList(),
    val favorite: Boolean = false,
)
