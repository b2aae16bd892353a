/*
 * Combines a built-in list of category names with categories from the API. Names are matched
 * case-insensitively, and the default order comes first. Input size, name length and counts are
 * capped.
 */
package ma.krilih.app.data.network

object CategoryCatalog {
    val defaults: List<String> = listOf(
        "Véhicules",
        "Immobilier",
        "Motos et vélos",
        "Matériel et outillage",
        "Engins et matériel lourd",
        "Événementiel et fêtes",
        "Vêtements et accessoires",
        "Électronique",
        "Maison et jardin",
        "Sports et loisirs",
        "Agriculture",
        "Autres",
    )

    fun merge(apiCategories: List<CategoryDto>): List<CategoryDto> {
        // The insertion-ordered map puts defaults first, then new API names in arrival order.
        val merged = linkedMapOf<String, CategoryDto>()
        defaults.forEach { name ->
            merged[name.lowercase()] = CategoryDto(nom = name, count = 0)
        }
        // Only the first 100 API entries are read; names are trimmed, cut to 80 characters, and
        // skipped when blank.
        apiCategories.take(100).forEach { category ->
            val name = category.nom?.trim()?.take(80).orEmpty()
            if (name.isBlank()) return@forEach
            val key = name.lowercase()
            val existing = merged[key]
            val count = category.count?.coerceIn(0, 1_000_000)
            // A default's spelling wins over the API's. A null count keeps the earlier one, and -3
            // becomes 0. Example: "véhicules" with count 5 gives "Véhicules", 5.
            merged[key] = CategoryDto(
                nom = existing?.nom ?: name,
                count = count ?: existing?.count,
            )
        }
        return merged.values.toList()
    }
}
