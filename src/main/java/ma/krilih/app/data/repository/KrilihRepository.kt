/*
 * Wraps the KrilihApi calls for listings, videos, favorites, accounts, rentals, conversations and
 * notifications, and checks and normalizes caller-supplied values before they reach the network.
 * The companion object holds the shared rules: allow-lists, length, size and money limits, regex
 * checks and file header checks. The require-based helpers throw IllegalArgumentException with a
 * French message that can be shown to the user. Login and register write the returned token to
 * SecureTokenStore, which loggedIn and logout then read and clear. Uploads read file content
 * through the application ContentResolver and check scheme, MIME type, header bytes and size
 * before building multipart parts.
 */
package ma.krilih.app.data.repository

import android.content.ContentResolver
import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import dagger.hilt.android.qualifiers.ApplicationContext
import java.math.BigDecimal
import java.net.URI
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import javax.inject.Inject
import javax.inject.Singleton
import ma.krilih.app.BuildConfig
import ma.krilih.app.core.security.SecureTokenStore
import ma.krilih.app.data.local.MoroccoCities
import ma.krilih.app.data.network.ActionReason
import ma.krilih.app.data.network.ConversationCreateRequest
import ma.krilih.app.data.network.GenericResponse
import ma.krilih.app.data.network.KrilihApi
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.data.network.LoginRequest
import ma.krilih.app.data.network.RegisterRequest
import ma.krilih.app.data.network.RentalRequest
import ma.krilih.app.data.network.SendMessageRequest
import ma.krilih.app.data.network.SendMessageResponse
import ma.krilih.app.data.network.UserDto
import ma.krilih.app.data.network.VideoDto
import okhttp3.MultipartBody

@Singleton
class KrilihRepository @Inject constructor(
    private val api: KrilihApi,
    private val tokenStore: SecureTokenStore,
    @ApplicationContext private val context: Context
) {
    companion object {
        /**
         * Exactly 24 hex digits in either case; requireMongoId trims first, so surrounding spaces
         * are accepted but never sent.
         */
        private val MONGO_ID_REGEX = Regex("^[a-fA-F0-9]{24}$")
        private val EMAIL_REGEX = Regex("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,}$", RegexOption.IGNORE_CASE)
        /**
         * Three dot-separated URL-safe base64 segments with no "=" padding; only the shape is
         * checked here, not the signature.
         */
        private val JWT_REGEX = Regex("^[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+$")
        private val ALLOWED_IMAGE_TYPES = setOf("image/jpeg", "image/png", "image/webp")
        private val ALLOWED_VIDEO_TYPES = setOf("video/mp4", "video/webm")
        /**
         * Keys that publish accepts; any other key rejects the whole call before any field is
         * normalized.
         */
        private val ALLOWED_PUBLISH_FIELDS = setOf("titre", "description", "categorie", "prix", "caution", "ville", "telephone", "etat", "unitePrix", "devise")
        private val ALLOWED_PRICE_UNITS = setOf("heure", "jour", "semaine", "mois")
        private val ALLOWED_LIST_PARAMS = setOf("search", "ville", "categorie", "tri", "page", "limit", "prixMin", "prixMax")
        /**
         * Both spellings of each price sort are accepted and passed on unchanged.
         */
        private val ALLOWED_TRI = setOf("recent", "date", "prixasc", "prix_asc", "prixdesc", "prix_desc", "vues")
        /**
         * Inclusive upper bound for every money value, including the search filters prixMin and
         * prixMax.
         */
        private val MAX_PRICE = BigDecimal("9999999999")
        /**
         * 5 MiB is 5,242,880 bytes and 25 MiB is 26,214,400 bytes; each cap is compared with
         * contentLength and also passed to the request body.
         */
        private const val MAX_IMAGE_BYTES = 5L * 1024L * 1024L
        private const val MAX_VIDEO_BYTES = 25L * 1024L * 1024L
        private const val MAX_IMAGE_COUNT = 20

        private fun requireMongoId(value: String): String {
            val id = value.trim()
            require(MONGO_ID_REGEX.matches(id)) { "Identifiant invalide" }
            return id
        }

        /**
         * The address is lowercased before matching, so the length and regex checks apply to the
         * value that is sent.
         */
        private fun normalizeEmail(value: String): String {
            val email = value.trim().lowercase(Locale.ROOT)
            require(email.length <= 254 && EMAIL_REGEX.matches(email)) { "Adresse e-mail invalide" }
            return email
        }

        private fun requireJwt(value: String): String {
            val token = value.trim()
            // The length check uses the trimmed token, so padding spaces cannot push a short token
            // into range.
            require(token.length in 32..8192 && JWT_REGEX.matches(token)) { "Jeton de connexion invalide" }
            return token
        }

        /**
         * Trims, then drops control characters except newline and tab: "a\r\nb" becomes "a\nb".
         */
        private fun cleanText(value: String): String =
            value.trim().filterNot { it.isISOControl() && it != '\n' && it != '\t' }

        private fun requireText(value: String, min: Int, max: Int, error: String): String {
            // Limits apply to the cleaned text, so stripped control characters do not count toward
            // min or max.
            val text = cleanText(value)
            require(text.length in min..max) { error }
            return text
        }

        /**
         * Returns a canonical plain string: "150.00" becomes "150" and "1E+3" becomes "1000".
         * Prices must be above zero; a caution or filter may be zero. Negative values, values
         * above MAX_PRICE and unparsable text all fail with the given message.
         */
        private fun requireMoney(value: String, strictlyPositive: Boolean, error: String): String {
            val number = cleanText(value).toBigDecimalOrNull() ?: throw IllegalArgumentException(error)
            require(number <= MAX_PRICE && if (strictlyPositive) number > BigDecimal.ZERO else number >= BigDecimal.ZERO) { error }
            return number.stripTrailingZeros().toPlainString()
        }

        /**
         * A missing required field becomes "" and fails its length check. Missing optional fields
         * get defaults: caution "0", etat "Bon état", unitePrix "jour", devise "MAD". The linked
         * map keeps the form parts in a fixed order.
         */
        private fun normalizePublishFields(fields: Map<String, String>): Map<String, String> {
            val title = requireText(fields["titre"].orEmpty(), 5, 120, "Titre invalide")
            val description = requireText(fields["description"].orEmpty(), 20, 5000, "Description invalide")
            val category = requireText(fields["categorie"].orEmpty(), 1, 120, "Catégorie invalide")
            val city = requireMoroccanCity(fields["ville"].orEmpty())
            val phone = requireMoroccanPhone(fields["telephone"].orEmpty())
            val price = requireMoney(fields["prix"].orEmpty(), true, "Prix invalide")
            val caution = requireMoney(fields["caution"].orEmpty().ifBlank { "0" }, false, "Caution invalide")
            val state = requireText(fields["etat"].orEmpty().ifBlank { "Bon état" }, 1, 80, "État invalide")
            // Lowercased before the allow-list check, so "Jour" is accepted and sent as "jour".
            val unit = cleanText(fields["unitePrix"].orEmpty().ifBlank { "jour" }).lowercase(Locale.ROOT)
            require(unit in ALLOWED_PRICE_UNITS) { "Unité de prix invalide" }
            // Any three letters pass once uppercased, so "mad" becomes "MAD".
            val currency = cleanText(fields["devise"].orEmpty().ifBlank { "MAD" }).uppercase(Locale.ROOT)
            require(currency.matches(Regex("^[A-Z]{3}$"))) { "Devise invalide" }
            return linkedMapOf(
                "titre" to title,
                "description" to description,
                "categorie" to category,
                "prix" to price,
                "caution" to caution,
                "ville" to city,
                "telephone" to phone,
                "etat" to state,
                "unitePrix" to unit,
                "devise" to currency
            )
        }

        /**
         * One unknown key rejects the whole map. Blank values are dropped silently, and each kept
         * value is checked by key. Example: {"page":"0"} throws "Page invalide", while {"search":"
         * "} yields an empty map.
         */
        private fun sanitizeQuery(params: Map<String, String>): Map<String, String> {
            require(params.keys.all { it in ALLOWED_LIST_PARAMS }) { "Paramètre de recherche non autorisé" }
            return buildMap {
                params.forEach { (key, rawValue) ->
                    val value = cleanText(rawValue)
                    if (value.isBlank()) return@forEach
                    // No else branch is needed because every key was already checked against
                    // ALLOWED_LIST_PARAMS.
                    when (key) {
                        "search" -> put(key, requireText(value, 1, 120, "Recherche invalide"))
                        "ville" -> put(key, requireMoroccanCity(value))
                        "categorie" -> put(key, requireText(value, 1, 120, "Filtre invalide"))
                        "tri" -> put(key, value.lowercase(Locale.ROOT).also { sort ->
                            require(sort in ALLOWED_TRI) { "Tri invalide" }
                        })
                        "page" -> put(key, value.toIntOrNull()?.takeIf { it in 1..100_000 }?.toString() ?: throw IllegalArgumentException("Page invalide"))
                        "limit" -> put(key, value.toIntOrNull()?.takeIf { it in 1..100 }?.toString() ?: throw IllegalArgumentException("Limite invalide"))
                        "prixMin", "prixMax" -> put(key, requireMoney(value, false, "Prix de filtre invalide"))
                    }
                }
            }
        }

        /**
         * Strips spaces, dots, parentheses and hyphens, then turns the country prefix into a
         * leading 0. Example: "+212 6 12-34-56-78" becomes "+212612345678", then "0612345678". The
         * result must be 0, then 5, 6 or 7, then eight digits.
         */
        private fun requireMoroccanPhone(value: String): String {
            var phone = value.trim().replace(Regex("[\\s.()-]"), "")
            when {
                phone.startsWith("+212") -> phone = "0" + phone.drop(4)
                phone.startsWith("212") -> phone = "0" + phone.drop(3)
            }
            require(phone.matches(Regex("^0[5-7][0-9]{8}$"))) { "Numéro marocain invalide (ex. 06XXXXXXXX)" }
            return phone
        }

        private fun requireCin(value: String): String {
            // Uppercases and removes all whitespace: "ab 12345" becomes "AB12345".
            val cin = value.trim().uppercase(Locale.ROOT).replace(Regex("\\s+"), "")
            require(cin.matches(Regex("^[A-Z0-9-]{5,20}$"))) { "Numéro de CIN invalide" }
            return cin
        }

        /**
         * Only the length is checked and nothing is trimmed, so the password is sent exactly as
         * typed.
         */
        private fun requireLoginPassword(value: String): String {
            require(value.length in 1..128) { "Mot de passe invalide" }
            return value
        }

        private fun requireStrongPassword(value: String): String {
            require(value.length in 12..128) { "Le mot de passe doit contenir au moins 12 caractères" }
            // A space or any other non-letter, non-digit character counts as the symbol.
            require(value.any { it.isLowerCase() } && value.any { it.isUpperCase() } && value.any { it.isDigit() } && value.any { !it.isLetterOrDigit() }) {
                "Ajoutez une majuscule, une minuscule, un chiffre et un symbole"
            }
            return value
        }

        /**
         * Expects ISO yyyy-MM-dd. Any parse failure is rethrown as IllegalArgumentException with
         * the caller's message.
         */
        private fun requireRentalDate(value: String, error: String): LocalDate =
            runCatching { LocalDate.parse(value.trim()) }.getOrElse { throw IllegalArgumentException(error) }

        private fun requireMoroccanCity(value: String): String {
            // Returns the value MoroccoCities.normalize produced, and only if
            // MoroccoCities.contains accepts it.
            val city = MoroccoCities.normalize(value)
            require(MoroccoCities.contains(city)) { "Choisissez une ville dans la liste KRILIH" }
            return city
        }

        /**
         * Kotlin bytes are signed, so each byte is masked with 0xFF before comparing: 0xFF read
         * from a file is -1 until masked. An index past the array gives null and fails the match.
         */
        private fun ByteArray.startsWith(vararg bytes: Int): Boolean =
            bytes.indices.all { index -> getOrNull(index)?.toInt()?.and(0xFF) == bytes[index] }

        private fun ContentResolver.matchesImageSignature(uri: Uri, mime: String): Boolean {
            val header = ByteArray(12)
            // Failing to open or read counts as 0 bytes read, so the check returns false instead
            // of throwing. A single read may return fewer than 12 bytes.
            val read = runCatching { openInputStream(uri)?.use { input -> input.read(header) } ?: 0 }.getOrDefault(0)
            // PNG needs 0x89 and then ASCII "PNG" in bytes 1 to 3. WebP needs "RIFF" in bytes 0 to
            // 3 and "WEBP" in bytes 8 to 11.
            return when (mime) {
                "image/jpeg" -> header.startsWith(0xFF, 0xD8, 0xFF)
                "image/png" -> read >= 8 && header.startsWith(0x89) && header.copyOfRange(1, 4).toString(Charsets.US_ASCII) == "PNG"
                "image/webp" -> read >= 12 && header.copyOfRange(0, 4).toString(Charsets.US_ASCII) == "RIFF" && header.copyOfRange(8, 12).toString(Charsets.US_ASCII) == "WEBP"
                else -> false
            }
        }

        private fun ContentResolver.matchesVideoSignature(uri: Uri, mime: String): Boolean {
            val header = ByteArray(12)
            val read = runCatching { openInputStream(uri)?.use { input -> input.read(header) } ?: 0 }.getOrDefault(0)
            // MP4 is recognized by the "ftyp" box type in bytes 4 to 7, and WebM by the header
            // bytes 1A 45 DF A3.
            return when (mime) {
                "video/mp4" -> read >= 8 && header.copyOfRange(4, 8).toString(Charsets.US_ASCII) == "ftyp"
                "video/webm" -> read >= 4 && header.startsWith(0x1A, 0x45, 0xDF, 0xA3)
                else -> false
            }
        }

        /**
         * Returns null for blank input, for https URLs that carry user info or whose host is
         * outside the one allowed domain and its subdomains, and for other http URLs. Two exact
         * http prefixes are upgraded to https. Anything else is joined to SITE_BASE_URL with
         * exactly one slash, so "/uploads/a.jpg" and "uploads/a.jpg" give the same result.
         */
        fun imageUrl(url: String?): String? {
            val value = url?.trim().orEmpty()
            if (value.isBlank()) return null
            if (value.startsWith("https://", ignoreCase = true)) {
                val parsed = runCatching { URI(value) }.getOrNull() ?: return null
                val host = parsed.host?.lowercase(Locale.ROOT) ?: return null
                // The subdomain test needs the leading dot, so a host that only ends with the same
                // letters does not pass.
                return if (parsed.userInfo == null && (host == "rental-app.example" || host.endsWith(".rental-app.example"))) value else null
            }
            // Case-sensitive exact prefixes; other http URLs fall through to the null return.
            if (value.startsWith("http://rental-app.example/") || value.startsWith("http://www.rental-app.example/")) {
                return "https://" + value.substringAfter("http://")
            }
            if (value.startsWith("http://")) return null
            return BuildConfig.SITE_BASE_URL.trimEnd('/') + "/" + value.trimStart('/')
        }
    }

    suspend fun listings(params: Map<String, String> = emptyMap()) = api.getListings(sanitizeQuery(params)).list()
    /**
     * A response without an item becomes an IllegalStateException rather than a null result.
     */
    suspend fun listing(id: String) = api.getListing(requireMongoId(id)).item() ?: error("Annonce introuvable")
    /**
     * An API failure yields an empty list instead of an exception.
     */
    suspend fun categories() = runCatching { api.getCategories() }.getOrDefault(emptyList())
    /**
     * Reads the dedicated endpoint for up to 20 pages and keeps only entries with a non-blank
     * video URL. Results are deduplicated in first-seen order. The listing fallback is used only
     * when the very first page request fails. A later failure ends the loop and returns what was
     * already collected.
     */
    suspend fun videos(search: String = ""): List<ListingDto> {
        val query = cleanText(search).take(120)
        val videos = linkedMapOf<String, ListingDto>()
        // Set only after a successful call, so it marks whether the dedicated endpoint answered at
        // all.
        var hasDedicatedEndpoint = false
        var page = 1

        while (page <= 20) {
            // A blank query is sent as null so that no empty search value goes to the server.
            val response = runCatching { api.getVideos(page = page, search = query.ifBlank { null }) }.getOrNull()
                ?: break

            hasDedicatedEndpoint = true
            val listings = response.list()
                .filter { !it.video?.url.isNullOrBlank() }

            if (listings.isEmpty()) break

            var added = 0
            listings.forEach { listing ->
                val key = listing.resolvedId.takeIf { it.isNotBlank() } ?: "${listing.video?.url}|${listing.titre}"
                if (videos.putIfAbsent(key, listing) == null) added += 1
            }

            val totalPages = response.resolvedPages()
            // Stops at the last reported page, for example page 3 of 3, or when a page added
            // nothing new, which ends the loop if the server keeps returning the same items.
            if ((totalPages != null && response.resolvedPage() >= totalPages) || added == 0) break
            page += 1
        }

        if (hasDedicatedEndpoint) return videos.values.toList()

        // A single page of up to 100 recent listings, filtered locally to those that carry a
        // video.
        val fallbackQuery = linkedMapOf("limit" to "100", "tri" to "recent")
        if (query.isNotBlank()) fallbackQuery["search"] = query
        return api.getListings(fallbackQuery)
            .list()
            .filter { !it.video?.url.isNullOrBlank() }
    }
    suspend fun favorites() = api.getFavorites().list()
    suspend fun myListings() = api.getMyListings().list()
    /**
     * isFavorite is the current state: true removes the favorite and false adds it.
     */
    suspend fun toggleFavorite(id: String, isFavorite: Boolean): GenericResponse {
        val safeId = requireMongoId(id)
        return if (isFavorite) api.removeFavorite(safeId) else api.addFavorite(safeId)
    }
    suspend fun isFavorite(id: String) = api.favoriteStatus(requireMongoId(id)).value()
    suspend fun deleteListing(id: String) = api.deleteListing(requireMongoId(id))

    /**
     * A token that fails requireJwt is never stored. The token is saved before the getMe fallback.
     * If neither call yields an account with an id, the token is cleared again so a half-finished
     * login leaves none behind. A server message used as the error text is cut to 200 characters.
     */
    suspend fun login(email: String, password: String): UserDto {
        val response = api.login(LoginRequest(normalizeEmail(email), requireLoginPassword(password)))
        val token = response.authToken()
            ?: error(response.message?.take(200) ?: "Jeton de connexion absent")
        tokenStore.saveToken(requireJwt(token))

        val user = response.account() ?: runCatching { api.getMe().account() }.getOrNull()
        if (user == null || user.resolvedId.isNullOrBlank()) {
            tokenStore.clear()
            error("Réponse de connexion invalide")
        }
        return user
    }


    /**
     * Checks run in argument order and the first failure throws before any request is made. The
     * token is stored only if the response carries one, and the returned account may be null.
     */
    suspend fun register(
        name: String,
        email: String,
        phone: String,
        city: String,
        adresse: String,
        cin: String,
        contractualInfoConfirmed: Boolean,
        password: String
    ): UserDto? {
        require(contractualInfoConfirmed) { "Vous devez confirmer l'exactitude de vos informations" }
        return api.register(RegisterRequest(
            nom = requireText(name, 2, 100, "Nom invalide"),
            email = normalizeEmail(email),
            phone = requireMoroccanPhone(phone),
            city = requireMoroccanCity(city),
            adresse = requireText(adresse, 5, 300, "Adresse invalide"),
            cin = requireCin(cin),
            informationsContractuellesConfirmees = true,
            password = requireStrongPassword(password)
        )).also { response ->
            response.authToken()?.let { tokenStore.saveToken(requireJwt(it)) }
        }.account()
    }

    fun loggedIn() = tokenStore.hasToken()
    fun logout() = tokenStore.clear()
    suspend fun me() = api.getMe().account()
    suspend fun updateProfile(name: String, phone: String, city: String, adresse: String, cin: String): UserDto? =
        api.updateProfile(buildMap {
            put("nom", requireText(name, 2, 100, "Nom invalide"))
            put("phone", requireMoroccanPhone(phone))
            put("city", requireMoroccanCity(city))
            put("adresse", requireText(adresse, 5, 300, "Adresse invalide"))
            cleanText(cin).takeIf { it.isNotBlank() }?.let { put("cin", requireCin(it)) }
        }).account()

    /**
     * Checks the allowed keys, the image count and all fields, then each image, before anything is
     * sent, so one bad image aborts the whole publish. Uploaded file names are random UUIDs with
     * an extension taken from the MIME type, so the names on the device are never sent.
     */
    suspend fun publish(fields: Map<String, String>, imageUris: List<Uri>): ListingDto? {
        require(fields.keys.all { it in ALLOWED_PUBLISH_FIELDS }) { "Champ de publication non autorisé" }
        require(imageUris.size <= MAX_IMAGE_COUNT) { "Maximum $MAX_IMAGE_COUNT images" }
        val cleanFields = normalizePublishFields(fields)
        val parts = mutableListOf<MultipartBody.Part>()
        cleanFields.forEach { (name, value) ->
            if (value.isNotBlank()) parts += MultipartBody.Part.createFormData(name, value)
        }
        imageUris.forEach { uri ->
            require(uri.scheme == ContentResolver.SCHEME_CONTENT) { "Source d'image non autorisée" }
            val rawMime = context.contentResolver.getType(uri) ?: throw IllegalArgumentException("Type d'image introuvable")
            val mime = rawMime.lowercase(Locale.ROOT)
            require(mime in ALLOWED_IMAGE_TYPES) { "Format d'image non autorisé" }
            // The header bytes must match the declared MIME type, so a renamed file of another
            // format fails here.
            require(context.contentResolver.matchesImageSignature(uri, mime)) { "Le contenu de l'image ne correspond pas à son format" }
            val body = ContentUriRequestBody(context.contentResolver, uri, mime, MAX_IMAGE_BYTES, "Image")
            // A negative length means the size is not known up front.
            val size = body.contentLength()
            // An empty file (length 0) is rejected. An unknown length passes this check, and the
            // byte cap is still handed to the body.
            require(size < 0 || size in 1..MAX_IMAGE_BYTES) { "Chaque image doit faire au maximum 5 Mo" }
            val extension = when (mime) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            parts += MultipartBody.Part.createFormData(
                "images",
                "${UUID.randomUUID()}.$extension",
                body
            )
        }
        return api.createListing(parts).item()
    }

    suspend fun uploadListingVideo(listingId: String, videoUri: Uri): VideoDto? {
        // The order matches publish: id, scheme, MIME allow-list, header bytes, then duration and
        // size.
        val safeId = requireMongoId(listingId)
        require(videoUri.scheme == ContentResolver.SCHEME_CONTENT) { "Source vidéo non autorisée" }
        val resolver = context.contentResolver
        val rawMime = resolver.getType(videoUri) ?: throw IllegalArgumentException("Type de vidéo introuvable")
        val mime = rawMime.lowercase(Locale.ROOT)
        require(mime in ALLOWED_VIDEO_TYPES) { "Format vidéo non autorisé (MP4 ou WebM)" }
        require(resolver.matchesVideoSignature(videoUri, mime)) { "Le contenu de la vidéo ne correspond pas à son format" }
        // The retriever is released in finally even if setDataSource throws. Any exception,
        // missing duration or unparsable value becomes the single "cannot verify" error.
        val durationMs = runCatching {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(context, videoUri)
                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
            } finally {
                retriever.release()
            }
        }.getOrNull() ?: throw IllegalArgumentException("Durée de la vidéo impossible à vérifier")
        // 30,500 ms leaves half a second of slack over 30 seconds; a zero duration is rejected.
        require(durationMs in 1L..30_500L) { "La vidéo doit durer au maximum 30 secondes" }
        val body = ContentUriRequestBody(resolver, videoUri, mime, MAX_VIDEO_BYTES, "Vidéo")
        // A negative length means the size is not known up front.
        val size = body.contentLength()
        require(size < 0 || size in 1..MAX_VIDEO_BYTES) { "La vidéo ne doit pas dépasser 25 Mo" }
        val part = MultipartBody.Part.createFormData(
            "video",
            "${UUID.randomUUID()}.${if (mime == "video/webm") "webm" else "mp4"}",
            body
        )
        return api.uploadListingVideo(safeId, part).video
    }
    suspend fun deleteListingVideo(listingId: String) = api.deleteListingVideo(requireMongoId(listingId))

    /**
     * Dates are checked first, then the profile is fetched, so every profile requirement must hold
     * before the rental request is sent.
     */
    suspend fun requestRental(listingId: String, startDate: String, endDate: String, phone: String): GenericResponse {
        val safeListingId = requireMongoId(listingId)
        val start = requireRentalDate(startDate, "Date de début invalide")
        val end = requireRentalDate(endDate, "Date de fin invalide")
        // LocalDate.now() uses the device clock and default time zone, so "today" follows the
        // phone's settings.
        require(!start.isBefore(LocalDate.now())) { "La date de début ne peut pas être dans le passé" }
        // DAYS.between counts whole days: the same start and end give 0, which is allowed, and an
        // end before the start gives a negative value, which is rejected.
        val days = ChronoUnit.DAYS.between(start, end)
        require(days in 0..366) { "La période de location est invalide" }

        val profile = api.getMe().account()
            ?: throw IllegalStateException("Impossible de vérifier votre profil")
        require(!profile.displayName.isNullOrBlank()) { "Complétez votre nom dans le profil avant de louer" }
        require(!profile.displayCity.isNullOrBlank()) { "Complétez votre ville dans le profil avant de louer" }
        require(!profile.adresse.isNullOrBlank()) { "Complétez votre adresse dans le profil avant de louer" }
        require(!profile.cin.isNullOrBlank() && profile.informationsContractuellesConfirmees == true) { "Complétez ou reconfirmez votre CIN dans le profil avant de louer" }

        // A blank argument falls back to the profile phone, which is then checked like any other
        // number.
        val phoneToSend = phone.ifBlank { profile.displayPhone.orEmpty() }
        require(phoneToSend.isNotBlank()) { "Ajoutez un numéro de téléphone valide dans votre profil avant de louer" }
        return api.requestRental(
            RentalRequest(
                annonceId = safeListingId,
                dateDebut = start.toString(),
                dateFin = end.toString(),
                telephoneLocataire = requireMoroccanPhone(phoneToSend),
                adresseRetrait = null,
                livraisonDemandee = false
            )
        )
    }
    suspend fun myRentals() = api.myRentals().list()
    suspend fun rentalRequests() = api.rentalRequests().list()
    suspend fun rentalAction(id: String, action: String): GenericResponse {
        val safeId = requireMongoId(id)
        // Trimmed and lowercased, so "Accept " works. An unknown action throws
        // IllegalStateException, and refuse and cancel send an empty ActionReason.
        return when (action.trim().lowercase(Locale.ROOT)) {
            "accept" -> api.acceptRental(safeId)
            "refuse" -> api.refuseRental(safeId, ActionReason())
            "cancel" -> api.cancelRental(safeId, ActionReason())
            "start" -> api.startRental(safeId)
            "finish" -> api.finishRental(safeId)
            else -> error("Action location inconnue")
        }
    }
    suspend fun availability(id: String) = api.availability(requireMongoId(id))

    suspend fun conversations() = api.conversations().list()
    suspend fun createConversation(listingId: String) =
        api.createConversation(ConversationCreateRequest(requireMongoId(listingId))).item()
    suspend fun messages(id: String) = api.messages(requireMongoId(id)).list()
    suspend fun sendMessage(id: String, content: String): SendMessageResponse {
        // The content is checked before the id, and its length is measured after control
        // characters are stripped.
        val safeContent = requireText(content, 1, 2000, "Le message doit contenir entre 1 et 2000 caractères")
        return api.sendMessage(requireMongoId(id), SendMessageRequest(safeContent))
    }
    suspend fun markConversationRead(id: String) = api.markConversationRead(requireMongoId(id))

    /**
     * Requests at most 100 notifications and does not page further.
     */
    suspend fun notifications() = api.notifications(limit = 100).list()
    suspend fun markNotificationRead(id: String) = api.markNotificationRead(requireMongoId(id))
    suspend fun markAllNotificationsRead() = api.markAllNotificationsRead()
    suspend fun deleteNotification(id: String) = api.deleteNotification(requireMongoId(id))
}
