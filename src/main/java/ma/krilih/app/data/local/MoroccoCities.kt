/*
 * Holds a fixed list of Moroccan city names and matches typed input against it, ignoring accents,
 * case, apostrophe style and extra whitespace. A map built once from the list keys each canonical
 * name with the same key function applied to input. On a match, normalize returns the canonical
 * spelling; otherwise it returns the whitespace-cleaned input. contains only reports whether a
 * match exists.
 */
package ma.krilih.app.data.local

import java.text.Normalizer
import java.util.Locale

object MoroccoCities {
    val all: List<String> = listOf(
        "Agadir",
        "Aïn Harrouda",
        "Aïn Taoujdate",
        "Al Hoceïma",
        "Asilah",
        "Azemmour",
        "Azrou",
        "Béni Mellal",
        "Ben Guerir",
        "Benslimane",
        "Berkane",
        "Berrechid",
        "Bouarfa",
        "Boujdour",
        "Bouznika",
        "Casablanca",
        "Chefchaouen",
        "Chichaoua",
        "Dakhla",
        "Dar Bouazza",
        "El Hajeb",
        "El Jadida",
        "El Kelaâ des Sraghna",
        "Errachidia",
        "Essaouira",
        "Fès",
        "Fnideq",
        "Fquih Ben Salah",
        "Guelmim",
        "Guercif",
        "Ifrane",
        "Imzouren",
        "Jerada",
        "Kénitra",
        "Khémisset",
        "Khénifra",
        "Khouribga",
        "Ksar El Kébir",
        "Laâyoune",
        "Larache",
        "Marrakech",
        "Martil",
        "M'diq",
        "Mediouna",
        "Meknès",
        "Midelt",
        "Mohammedia",
        "Nador",
        "Ouarzazate",
        "Ouezzane",
        "Oujda",
        "Rabat",
        "Safi",
        "Salé",
        "Sefrou",
        "Settat",
        "Sidi Allal El Bahraoui",
        "Sidi Bennour",
        "Sidi Bouknadel",
        "Sidi Ifni",
        "Sidi Kacem",
        "Sidi Slimane",
        "Skhirat",
        "Souk El Arbaa",
        "Tamesna",
        "Tanger",
        "Tan-Tan",
        "Taounate",
        "Taourirt",
        "Taroudant",
        "Tata",
        "Taza",
        "Témara",
        "Tétouan",
        "Tiflet",
        "Tinghir",
        "Tiznit",
        "Youssoufia",
        "Zagora",
    )

    /**
     * Built at object initialisation; "Fès" is stored under "fes", so typed "FES" or "fes" finds
     * it.
     */
    private val byKey = all.associateBy { it.cityKey() }

    fun normalize(value: String): String {
        val cleaned = value.replace(Regex("\\s+"), " ").trim()
        // Example: "  sale " cleans to "sale", which keys to "sale" and returns "Salé"; an unknown
        // name comes back cleaned but otherwise as typed.
        return byKey[cleaned.cityKey()] ?: cleaned
    }

    /**
     * No pre-cleaning is needed here because cityKey itself collapses and trims whitespace, so
     * this agrees with normalize.
     */
    fun contains(value: String): Boolean = byKey.containsKey(value.cityKey())

    // Lookup key: accents stripped, apostrophes unified, whitespace collapsed, lower-cased.
    private fun String.cityKey(): String = Normalizer.normalize(this, Normalizer.Form.NFKD)
        .replace(Regex("\\p{M}+"), "")
        .replace('\u2019', '\'')
        .replace('`', '\'')
        .replace(Regex("\\s+"), " ")
        .trim()
        .lowercase(Locale.FRENCH)
}
