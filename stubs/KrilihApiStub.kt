/*
 * Stand-in for the KRILIH REST API (the real server can't be had here): an okhttp MockWebServer on 127.0.0.1
 * whose Dispatcher does the real work of the endpoints the app's repository calls, on an in-memory store seeded
 * with two users and four listings. JSON field names are those the DTOs in data/network read; ids are 24 hex
 * characters; errors answer {"success":false,"message":"..."} with their HTTP code.
 */
package ma.krilih.app.stubs

import java.net.InetAddress
import java.security.SecureRandom
import java.time.Instant
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import java.util.Base64
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * start has to be called before the server answers anything. It installs a dispatcher that sends
 * every request through handle while holding this object's lock, so the shared lists and maps and
 * the seq and clock counters are changed by only one request at a time. It then binds a free port
 * and returns a base URL ending in /api/. handle tests method and path in order, so fixed
 * two-segment paths such as annonces/categories and annonces/favoris are matched before the
 * annonces/{id} branch would take them. Any helper can call fail, whose ApiError unwinds to
 * handle's catch and becomes the error body with that HTTP code. Bearer tokens live only in the
 * tokens map filled by register and login. Ids join a per-run hex prefix to an increasing counter,
 * and now() never returns the same instant twice, so records stamped by it sort in creation order.
 */
class KrilihApiStub {
    private class ApiError(val code: Int, message: String) : Exception(message)
    private class User(val id: String, var nom: String, var prenom: String?, val email: String, val password: String, var telephone: String, var ville: String, var adresse: String, var cin: String, var confirmed: Boolean, val createdAt: Instant)
    private class Listing(val id: String, val owner: User, val titre: String, val description: String, val categorie: String, val prix: Double, val caution: Double, val ville: String, val telephone: String, val etat: String, val unitePrix: String, val devise: String, val images: List<String>, var video: JSONObject?, val createdAt: Instant, var vues: Int = 0, var statut: String = "active")
    private class Rental(val id: String, val listing: Listing, val renter: User, val start: LocalDate, val end: LocalDate, val total: Double, val telephone: String, val message: String?, var statut: String, val createdAt: Instant)
    private class Message(val id: String, val sender: User, val contenu: String, var lu: Boolean, val createdAt: Instant)
    private class Conversation(val id: String, val listing: Listing, val renter: User, val owner: User, val messages: MutableList<Message> = mutableListOf(), var updatedAt: Instant)
    private class Notification(val id: String, val user: User, val type: String, val titre: String, val message: String, val url: String, var lue: Boolean, val createdAt: Instant)
    private class Upload(val name: String, val mime: String?, val bytes: ByteArray)
    private class Part(val name: String, val filename: String?, val type: String?, val bytes: ByteArray)

    private val server = MockWebServer()
    private val random = SecureRandom()
    private val idPrefix = "%08x".format(Instant.now().epochSecond)
    private var seq = 0L
    private var clock = Instant.EPOCH
    private val users = mutableListOf<User>()
    private val tokens = mutableMapOf<String, User>()
    private val listings = mutableListOf<Listing>()
    private val favorites = mutableMapOf<String, LinkedHashSet<String>>()
    private val rentals = mutableListOf<Rental>()
    private val conversations = mutableListOf<Conversation>()
    private val notifications = mutableListOf<Notification>()
    private val uploads = mutableMapOf<String, Upload>()

    init {
        val owner = User(newId(), "Alami", "Yassine", "owner@krilih.test", "Owner#Pass2026", "0612345678", "Casablanca", "12 Rue Atlas, Maarif", "BE123456", true, now())
        val renter = User(newId(), "Bennani", "Salma", "renter@krilih.test", "Renter#Pass2026", "0698765432", "Rabat", "5 Avenue Hassan II, Agdal", "AB654321", true, now())
        users += listOf(owner, renter)
        val base = now()
        fun seed(hoursAgo: Long, titre: String, description: String, categorie: String, ville: String, prix: Double, caution: Double) =
            Listing(newId(), owner, titre, description, categorie, prix, caution, ville, owner.telephone, "Très bon état", "jour", "MAD", emptyList(), null, base.minus(hoursAgo, ChronoUnit.HOURS)).also { listings += it }
        val dacia = seed(1, "Dacia Logan 2020", "Voiture économique, climatisée, entretenue régulièrement, idéale pour la ville.", "Véhicules", "Casablanca", 300.0, 3000.0)
        seed(2, "Perceuse Bosch Pro", "Perceuse à percussion professionnelle avec coffret et jeu de forets.", "Matériel et outillage", "Rabat", 50.0, 200.0)
        seed(3, "Appartement vue mer", "Appartement meublé de deux chambres avec balcon et vue sur la mer.", "Immobilier", "Tanger", 800.0, 1500.0)
        seed(4, "Vélo tout terrain", "VTT 27 vitesses avec freins à disque, casque fourni.", "Motos et vélos", "Marrakech", 120.0, 500.0)
        val videoId = newId()
        uploads[videoId] = Upload("$videoId.mp4", "video/mp4", ByteArray(0))
        dacia.video = JSONObject().put("url", "/uploads/$videoId.mp4").put("mime", "video/mp4").put("taille", 1_048_576).put("duree", 20)
    }

    fun start(): String {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this@KrilihApiStub) { handle(request) }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        return "http://127.0.0.1:${server.port}/api/"
    }

    fun shutdown() = server.shutdown()

    private fun newId() = idPrefix + "%016x".format(++seq)
    private fun now(): Instant { val n = Instant.now().truncatedTo(ChronoUnit.MILLIS); clock = if (n.isAfter(clock)) n else clock.plusMillis(1); return clock }
    private fun b64(bytes: ByteArray) = Base64.getUrlEncoder().withoutPadding().encodeToString(bytes)
    private fun ok(body: Any, code: Int = 200) = MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString())
    private fun done(message: String) = JSONObject().put("success", true).put("message", message)
    private fun fail(code: Int, message: String): Nothing = throw ApiError(code, message)

    private fun handle(req: RecordedRequest): MockResponse = try {
        val url = req.requestUrl ?: fail(400, "Requête invalide")
        val path = url.encodedPath.removePrefix("/api/").trim('/')
        val s = path.split('/')
        val m = req.method.orEmpty()
        when {
            m == "POST" && path == "users/register" -> register(body(req))
            m == "POST" && path == "users/login" -> login(body(req))
            m == "GET" && path == "users/me" -> ok(done("OK").put("user", auth(req).private()))
            m == "PUT" && path == "users/profile" -> updateProfile(auth(req), body(req))
            m == "GET" && path == "annonces" -> ok(page(listings.filter { it.statut == "active" }, url.queryParameter("search"), url.queryParameter("ville"), url.queryParameter("categorie"), url.queryParameter("prixMin"), url.queryParameter("prixMax"), url.queryParameter("tri"), url.queryParameter("page"), url.queryParameter("limit")))
            m == "GET" && path == "annonces/categories" -> ok(JSONArray(listings.filter { it.statut == "active" }.groupingBy { it.categorie }.eachCount().entries.sortedWith(compareBy({ -it.value }, { it.key })).map { JSONObject().put("nom", it.key).put("count", it.value) }))
            m == "GET" && path == "annonces/favoris" -> auth(req).let { me -> ok(done("OK").put("annonces", JSONArray(favorites[me.id].orEmpty().reversed().mapNotNull { id -> listings.find { it.id == id } }.map { it.json() }))) }
            m == "GET" && path == "annonces/user/mes-annonces" -> auth(req).let { me -> ok(done("OK").put("annonces", JSONArray(listings.filter { it.owner == me }.sortedByDescending { it.createdAt }.map { it.json() }))) }
            m == "POST" && path == "annonces" -> publish(auth(req), parts(req))
            m == "GET" && s.size == 2 && s[0] == "annonces" -> listing(s[1]).let { it.vues++; ok(done("OK").put("annonce", it.json())) }
            m == "DELETE" && s.size == 2 && s[0] == "annonces" -> owned(auth(req), s[1]).let { l -> listings.remove(l); favorites.values.forEach { it.remove(l.id) }; ok(done("Annonce supprimée")) }
            s.size == 3 && s[0] == "annonces" && s[2] == "favori" -> favorite(m, auth(req), listing(s[1]))
            m == "POST" && s.size == 3 && s[0] == "annonces" && s[2] == "video" -> uploadVideo(owned(auth(req), s[1]), parts(req))
            m == "DELETE" && s.size == 3 && s[0] == "annonces" && s[2] == "video" -> owned(auth(req), s[1]).let { l -> if (l.video == null) fail(404, "Aucune vidéo pour cette annonce"); l.video = null; ok(done("Vidéo supprimée")) }
            m == "GET" && path == "videos" -> ok(page(listings.filter { it.statut == "active" && it.video != null }, url.queryParameter("search"), null, null, null, null, "recent", url.queryParameter("page"), "12"))
            m == "POST" && path == "locations" -> requestRental(auth(req), body(req))
            m == "GET" && path == "locations/mes-locations" -> auth(req).let { me -> ok(done("OK").put("locations", JSONArray(rentals.filter { it.renter == me }.sortedByDescending { it.createdAt }.map { it.json() }))) }
            m == "GET" && path == "locations/demandes-recues" -> auth(req).let { me -> ok(done("OK").put("locations", JSONArray(rentals.filter { it.listing.owner == me }.sortedByDescending { it.createdAt }.map { it.json() }))) }
            m == "PATCH" && s.size == 3 && s[0] == "locations" -> rentalAction(auth(req), s[1], s[2])
            m == "GET" && s.size == 2 && s[0] == "disponibilite" -> availability(listing(s[1]))
            m == "POST" && path == "messages/conversation" -> openConversation(auth(req), body(req))
            m == "GET" && path == "messages/conversations" -> auth(req).let { me -> ok(done("OK").put("conversations", JSONArray(conversations.filter { it.renter == me || it.owner == me }.sortedByDescending { it.updatedAt }.map { it.json(me) }))) }
            m == "GET" && s.size == 3 && path.startsWith("messages/conversations/") -> auth(req).let { me -> ok(done("OK").put("messages", JSONArray(conversation(me, s[2]).messages.map { it.json() }))) }
            m == "POST" && s.size == 3 && path.startsWith("messages/conversations/") -> sendMessage(auth(req), s[2], body(req))
            m == "PATCH" && s.size == 4 && path.startsWith("messages/conversations/") && s[3] == "lu" -> auth(req).let { me -> conversation(me, s[2]).messages.filter { it.sender != me }.forEach { it.lu = true }; ok(done("Conversation lue")) }
            m == "GET" && path == "notifications" -> auth(req).let { me ->
                val mine = notifications.filter { it.user == me }.sortedByDescending { it.createdAt }
                ok(done("OK").put("notifications", JSONArray(mine.take((url.queryParameter("limit")?.toIntOrNull() ?: 100).coerceIn(1, 100)).map { it.json() })).put("count", mine.count { !it.lue }))
            }
            m == "PATCH" && path == "notifications/lire-tout" -> auth(req).let { me -> val unread = notifications.filter { it.user == me && !it.lue }; unread.forEach { it.lue = true }; ok(done("Toutes les notifications sont lues").put("count", unread.size)) }
            m == "PATCH" && s.size == 3 && s[0] == "notifications" && s[2] == "lue" -> notification(auth(req), s[1]).let { it.lue = true; ok(done("Notification lue")) }
            m == "DELETE" && s.size == 2 && s[0] == "notifications" -> notification(auth(req), s[1]).let { notifications.remove(it); ok(done("Notification supprimée")) }
            else -> fail(404, "Route introuvable")
        }
    } catch (e: ApiError) {
        ok(JSONObject().put("success", false).put("message", e.message), e.code)
    }

    // ── reading requests ──
    private fun body(req: RecordedRequest): JSONObject =
        runCatching { JSONObject(req.body.readUtf8().ifBlank { "{}" }) }.getOrElse { fail(400, "Corps JSON invalide") }

    private fun parts(req: RecordedRequest): List<Part> = runCatching {
        val reader = MultipartReader(req.body.asResponseBody(req.getHeader("Content-Type")?.toMediaTypeOrNull()))
        generateSequence { reader.nextPart() }.map { p ->
            val disposition = p.headers["Content-Disposition"].orEmpty()
            Part(Regex("""(?:^|;)\s*name="([^"]*)"""").find(disposition)?.groupValues?.get(1).orEmpty(), Regex("""filename="([^"]*)"""").find(disposition)?.groupValues?.get(1), p.headers["Content-Type"], p.body.readByteArray())
        }.toList()
    }.getOrElse { fail(400, "Formulaire multipart invalide") }

    private fun JSONObject.text(key: String) = optString(key).trim().takeUnless { isNull(key) }.orEmpty()

    private fun auth(req: RecordedRequest): User =
        req.getHeader("Authorization")?.removePrefix("Bearer ")?.trim()?.let { tokens[it] } ?: fail(401, "Non autorisé, veuillez vous connecter")

    private fun listing(id: String) = listings.find { it.id == id } ?: fail(404, "Annonce introuvable")
    private fun owned(me: User, id: String) = listing(id).also { if (it.owner != me) fail(403, "Cette annonce ne vous appartient pas") }
    private fun conversation(me: User, id: String) = (conversations.find { it.id == id } ?: fail(404, "Conversation introuvable")).also { if (me != it.renter && me != it.owner) fail(403, "Accès refusé à cette conversation") }
    private fun notification(me: User, id: String) = notifications.find { it.id == id && it.user == me } ?: fail(404, "Notification introuvable")

    // ── users ──
    private fun issueToken(user: User): String {
        val header = b64("""{"alg":"HS256","typ":"JWT"}""".toByteArray())
        val payload = b64(JSONObject().put("id", user.id).put("iat", Instant.now().epochSecond).toString().toByteArray())
        val signature = b64(ByteArray(32).also(random::nextBytes))
        return "$header.$payload.$signature".also { tokens[it] = user }
    }

    private fun register(b: JSONObject): MockResponse {
        val email = b.text("email").lowercase()
        if (b.text("nom").isEmpty() || !email.contains('@') || b.optString("password").isEmpty()) fail(400, "Nom, e-mail et mot de passe sont obligatoires")
        if (users.any { it.email == email }) fail(409, "Un compte existe déjà avec cet e-mail")
        val user = User(newId(), b.text("nom"), null, email, b.optString("password"), b.text("phone"), b.text("city"), b.text("adresse"), b.text("cin").uppercase(), b.optBoolean("informationsContractuellesConfirmees"), now())
        users += user
        return ok(done("Compte créé").put("token", issueToken(user)).put("user", user.private()), 201)
    }

    private fun login(b: JSONObject): MockResponse {
        val user = users.find { it.email == b.text("email").lowercase() }
        if (user == null || user.password != b.optString("password")) fail(401, "E-mail ou mot de passe incorrect")
        return ok(done("Connexion réussie").put("token", issueToken(user)).put("user", user.private()))
    }

    private fun updateProfile(me: User, b: JSONObject): MockResponse {
        // The profile form edits the whole display name in one field, so it replaces nom and prenom together.
        (b.text("nom").ifEmpty { b.text("name") }).takeIf { it.isNotEmpty() }?.let { me.nom = it; me.prenom = null }
        b.text("phone").takeIf { it.isNotEmpty() }?.let { me.telephone = it }
        b.text("city").takeIf { it.isNotEmpty() }?.let { me.ville = it }
        b.text("adresse").takeIf { it.isNotEmpty() }?.let { me.adresse = it }
        b.text("cin").takeIf { it.isNotEmpty() }?.let { me.cin = it.uppercase(); me.confirmed = true }
        return ok(done("Profil mis à jour").put("user", me.private()))
    }

    // ── listings ──
    private fun page(all: List<Listing>, search: String?, ville: String?, categorie: String?, prixMin: String?, prixMax: String?, tri: String?, page: String?, limit: String?): JSONObject {
        val min = prixMin?.toDoubleOrNull()
        val max = prixMax?.toDoubleOrNull()
        val found = all.filter { l ->
            (search.isNullOrBlank() || l.titre.contains(search.trim(), true) || l.description.contains(search.trim(), true)) &&
                (ville.isNullOrBlank() || l.ville.equals(ville.trim(), true)) && (categorie.isNullOrBlank() || l.categorie.equals(categorie.trim(), true)) &&
                (min == null || l.prix >= min) && (max == null || l.prix <= max)
        }.let { list ->
            when (tri?.lowercase()) {
                "prixasc", "prix_asc" -> list.sortedBy { it.prix }
                "prixdesc", "prix_desc" -> list.sortedByDescending { it.prix }
                "vues" -> list.sortedByDescending { it.vues }
                else -> list.sortedByDescending { it.createdAt }
            }
        }
        val size = (limit?.toIntOrNull() ?: 12).coerceIn(1, 100)
        val number = (page?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val pages = maxOf(1, (found.size + size - 1) / size)
        return done("OK").put("annonces", JSONArray(found.drop((number - 1) * size).take(size).map { it.json() }))
            .put("total", found.size).put("page", number).put("limit", size).put("pages", pages)
    }

    private fun publish(me: User, parts: List<Part>): MockResponse {
        val f = parts.filter { it.filename == null }.associate { it.name to it.bytes.toString(Charsets.UTF_8).trim() }
        if (listOf("titre", "description", "categorie", "ville").any { f[it].isNullOrBlank() }) fail(400, "Titre, description, catégorie et ville sont obligatoires")
        val prix = f["prix"]?.toDoubleOrNull()?.takeIf { it > 0 } ?: fail(400, "Prix invalide")
        val images = parts.filter { it.name == "images" && it.filename != null && it.bytes.isNotEmpty() }.map { save(it, "jpg") }
        val l = Listing(newId(), me, f.getValue("titre"), f.getValue("description"), f.getValue("categorie"), prix, f["caution"]?.toDoubleOrNull() ?: 0.0, f.getValue("ville"),
            f["telephone"].orEmpty().ifEmpty { me.telephone }, f["etat"].orEmpty().ifEmpty { "Bon état" }, f["unitePrix"].orEmpty().ifEmpty { "jour" }, f["devise"].orEmpty().ifEmpty { "MAD" }, images, null, now())
        listings += l
        return ok(done("Annonce publiée").put("annonce", l.json()), 201)
    }

    private fun save(part: Part, defaultExt: String): String {
        val id = newId()
        val ext = part.filename?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.matches(Regex("[a-z0-9]{2,4}")) } ?: defaultExt
        uploads[id] = Upload("$id.$ext", part.type, part.bytes)
        return "/uploads/$id.$ext"
    }

    private fun uploadVideo(l: Listing, parts: List<Part>): MockResponse {
        val part = parts.find { it.name == "video" && it.bytes.isNotEmpty() } ?: fail(400, "Aucune vidéo envoyée")
        l.video = JSONObject().put("url", save(part, "mp4")).put("mime", part.type ?: "video/mp4").put("taille", part.bytes.size)
        return ok(done("Vidéo ajoutée").put("video", l.video))
    }

    private fun favorite(m: String, me: User, l: Listing): MockResponse {
        val set = favorites.getOrPut(me.id) { LinkedHashSet() }
        return when (m) {
            "GET" -> ok(done("OK").put("favori", l.id in set))
            "POST" -> { set.remove(l.id); set.add(l.id); ok(done("Ajoutée aux favoris").put("isFavorite", true).put("nombreFavoris", set.size)) }
            "DELETE" -> { set.remove(l.id); ok(done("Retirée des favoris").put("isFavorite", false).put("nombreFavoris", set.size)) }
            else -> fail(404, "Route introuvable")
        }
    }

    // ── rentals ──
    private fun days(r: Rental) = generateSequence(r.start) { it.plusDays(1).takeUnless { next -> next.isAfter(r.end) } }
    private fun holds(r: Rental) = r.statut == "acceptee" || r.statut == "en_cours"
    private fun overlaps(l: Listing, start: LocalDate, end: LocalDate, except: Rental? = null) =
        rentals.any { it != except && it.listing == l && holds(it) && !end.isBefore(it.start) && !start.isAfter(it.end) }

    private fun requestRental(me: User, b: JSONObject): MockResponse {
        val l = listing(b.text("annonceId"))
        if (l.statut != "active") fail(400, "Cette annonce n'est pas disponible")
        if (l.owner == me) fail(400, "Vous ne pouvez pas louer votre propre annonce")
        val start = runCatching { LocalDate.parse(b.text("dateDebut").take(10)) }.getOrElse { fail(400, "Date de début invalide") }
        val end = runCatching { LocalDate.parse(b.text("dateFin").take(10)) }.getOrElse { fail(400, "Date de fin invalide") }
        if (end.isBefore(start)) fail(400, "La date de fin doit suivre la date de début")
        if (start.isBefore(LocalDate.now())) fail(400, "La date de début ne peut pas être dans le passé")
        if (overlaps(l, start, end)) fail(409, "Ces dates ne sont pas disponibles")
        val total = l.prix * (ChronoUnit.DAYS.between(start, end) + 1)
        val r = Rental(newId(), l, me, start, end, total, b.text("telephoneLocataire").ifEmpty { me.telephone }, b.text("messageLocataire").ifEmpty { null }, "en_attente", now())
        rentals += r
        notify(l.owner, "location", "Nouvelle demande de location", "${me.display()} souhaite louer « ${l.titre} » du $start au $end.", "/locations")
        return ok(done("Demande de location envoyée").put("location", r.json()), 201)
    }

    private fun rentalAction(me: User, id: String, action: String): MockResponse {
        val r = rentals.find { it.id == id } ?: fail(404, "Location introuvable")
        val (from, to, byOwner) = when (action) {
            "accepter" -> Triple(setOf("en_attente"), "acceptee", true)
            "refuser" -> Triple(setOf("en_attente"), "refusee", true)
            "demarrer" -> Triple(setOf("acceptee"), "en_cours", true)
            "terminer" -> Triple(setOf("en_cours"), "terminee", true)
            "annuler" -> Triple(setOf("en_attente", "acceptee"), "annulee", false)
            else -> fail(404, "Route introuvable")
        }
        if (me != (if (byOwner) r.listing.owner else r.renter)) fail(403, "Action non autorisée sur cette location")
        if (r.statut !in from) fail(409, "Action impossible : la location est « ${r.statut} »")
        if (to == "acceptee" && overlaps(r.listing, r.start, r.end, r)) fail(409, "Ces dates sont déjà réservées")
        r.statut = to
        val label = mapOf("acceptee" to "acceptée", "refusee" to "refusée", "en_cours" to "démarrée", "terminee" to "terminée", "annulee" to "annulée").getValue(to)
        notify(if (byOwner) r.renter else r.listing.owner, "location", "Location $label", "La location de « ${r.listing.titre} » du ${r.start} au ${r.end} a été $label.", "/locations")
        return ok(done("Location $label").put("location", r.json()))
    }

    private fun availability(l: Listing): MockResponse {
        val held = rentals.filter { it.listing == l && holds(it) }.sortedBy { it.start }
        return ok(done("OK").put("annonceId", l.id).put("disponibleGlobalement", l.statut == "active")
            .put("datesIndisponibles", JSONArray(held.flatMap { r -> days(r).map { it.toString() }.toList() }.distinct().sorted()))
            .put("periodes", JSONArray(held.map { JSONObject().put("dateDebut", it.start.toString()).put("dateFin", it.end.toString()).put("statut", it.statut) })))
    }

    // ── messages and notifications ──
    private fun openConversation(me: User, b: JSONObject): MockResponse {
        val l = listing(b.text("annonceId"))
        if (l.owner == me) fail(400, "Vous ne pouvez pas vous écrire à vous-même")
        val existing = conversations.find { it.listing == l && it.renter == me }
        val c = existing ?: Conversation(newId(), l, me, l.owner, updatedAt = now()).also { conversations += it }
        return ok(done("OK").put("conversation", c.json(me)), if (existing == null) 201 else 200)
    }

    private fun sendMessage(me: User, id: String, b: JSONObject): MockResponse {
        val c = conversation(me, id)
        val text = b.text("contenu").ifEmpty { fail(400, "Le message est vide") }
        val msg = Message(newId(), me, text, false, now())
        c.messages += msg
        c.updatedAt = msg.createdAt
        notify(if (me == c.owner) c.renter else c.owner, "message", "Nouveau message", "${me.display()} : ${text.take(80)}", "/messages/${c.id}")
        return ok(done("Message envoyé").put("data", msg.json()), 201)
    }

    private fun notify(user: User, type: String, titre: String, message: String, url: String) {
        notifications += Notification(newId(), user, type, titre, message, url, false, now())
    }

    // ── JSON shapes (field names of the DTOs in data/network) ──
    private fun User.display() = listOfNotNull(nom, prenom).joinToString(" ")
    private fun User.public() = JSONObject().put("_id", id).put("nom", nom).put("prenom", prenom).put("telephone", telephone).put("phone", telephone).put("ville", ville).put("city", ville)
    private fun User.private() = public().put("email", email).put("adresse", adresse).put("cin", cin).put("informationsContractuellesConfirmees", confirmed).put("role", "user").put("actif", true).put("createdAt", createdAt.toString())
    private fun Listing.json() = JSONObject().put("_id", id).put("titre", titre).put("description", description).put("categorie", categorie).put("prix", prix)
        .put("unitePrix", unitePrix).put("devise", devise).put("caution", caution).put("ville", ville).put("etat", etat).put("telephone", telephone)
        .put("disponible", statut == "active").put("statut", statut).put("vues", vues).put("images", JSONArray(images.mapIndexed { i, u -> JSONObject().put("url", u).put("principale", i == 0) }))
        .put("video", video).put("proprietaire", owner.public()).put("createdAt", createdAt.toString())
    private fun Rental.json() = JSONObject().put("_id", id).put("annonce", listing.json()).put("locataire", renter.public()).put("proprietaire", listing.owner.public())
        .put("dateDebut", start.toString()).put("dateFin", end.toString()).put("total", total).put("devise", listing.devise).put("statut", statut)
        .put("telephoneLocataire", telephone).put("messageLocataire", message).put("createdAt", createdAt.toString())
    private fun Message.json() = JSONObject().put("_id", id).put("contenu", contenu).put("expediteur", sender.public()).put("lu", lu).put("createdAt", createdAt.toString())
    private fun Conversation.json(me: User) = JSONObject().put("_id", id).put("annonce", listing.json()).put("locataire", renter.public()).put("proprietaire", owner.public())
        .put("dernierMessage", messages.lastOrNull()?.contenu).put("dernierMessageAt", messages.lastOrNull()?.createdAt?.toString()).put("nonLus", messages.count { !it.lu && it.sender != me })
    private fun Notification.json() = JSONObject().put("_id", id).put("type", type).put("titre", titre).put("message", message).put("lue", lue).put("url", url).put("createdAt", createdAt.toString())
}
