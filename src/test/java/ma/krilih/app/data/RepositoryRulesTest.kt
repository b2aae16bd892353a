/*
 * Tests the repository's input rules and the view model's error mapping through the real
 * KrilihRepository, network module and SecureTokenStore, outside any activity. PickedFiles serves
 * test files by last path segment: a type, bytes through a temp file, and a size through a query
 * cursor. Each test starts a KrilihApiStub and sets krilih.api.url before building the repository;
 * two tests point it at a MockWebServer to control replies exactly. refused() asserts a failure
 * message, and await() runs the main looper until view-model state settles.
 */
package ma.krilih.app.data

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.media.MediaMetadataRetriever.METADATA_KEY_DURATION
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.test.core.app.ApplicationProvider
import java.io.File
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import ma.krilih.app.core.network.NetworkModule
import ma.krilih.app.core.security.SecureTokenStore
import ma.krilih.app.data.repository.KrilihRepository
import ma.krilih.app.stubs.KrilihApiStub
import ma.krilih.app.ui.KrilihViewModel
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import retrofit2.HttpException

/** Picked files as a content provider serves them: a MIME type, bytes and their size per name. */
class PickedFiles : ContentProvider() {
    /**
     * Keyed by the URI's last path segment; each value holds the MIME type and the full content.
     */
    val files = mutableMapOf<String, Pair<String, ByteArray>>()
    override fun onCreate() = true
    /**
     * Null for a name never registered.
     */
    override fun getType(uri: Uri) = files[uri.lastPathSegment]?.first
    /**
     * Writes the bytes to a new temp file on each call and opens it read-only; getValue throws
     * NoSuchElementException for an unknown name.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(File.createTempFile("picked", null).apply { writeBytes(files.getValue(uri.lastPathSegment!!).second) }, ParcelFileDescriptor.MODE_READ_ONLY)
    /**
     * One row with a single SIZE column holding the byte count; projection and selection are
     * ignored.
     */
    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
        MatrixCursor(arrayOf(OpenableColumns.SIZE)).apply { addRow(arrayOf(files.getValue(uri.lastPathSegment!!).second.size)) }
    override fun insert(uri: Uri, values: ContentValues?) = null
    override fun update(uri: Uri, values: ContentValues?, s: String?, a: Array<String>?) = 0
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
}

/** The repository's rules through the real repository and view model on the stand-in API. */
@RunWith(RobolectricTestRunner::class)
class RepositoryRulesTest {
    private val stub = KrilihApiStub()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = SecureTokenStore(context)
    private lateinit var repo: KrilihRepository
    private lateinit var picked: PickedFiles

    /**
     * The MockWebServer tests call this again after changing krilih.api.url, so each repository is
     * built after the URL it should use has been set.
     */
    private fun newRepo() = KrilihRepository(NetworkModule.api(NetworkModule.client(store, context), NetworkModule.moshi()), store, context)

    @Before fun setUp() {
        // Must precede newRepo, which reads the stub's URL through this property.
        System.setProperty("krilih.api.url", stub.start())
        repo = newRepo()
        // Registered afresh for each test, so picked.files starts empty.
        picked = Robolectric.setupContentProvider(PickedFiles::class.java, "krilih.test.files")
    }

    /**
     * runCatching tolerates a stub the test already shut down, as viewModelErrorMapping does.
     */
    @After fun tearDown() { runCatching { stub.shutdown() }; System.clearProperty("krilih.api.url") }

    /** The call fails with an IllegalArgumentException whose message holds [message]. */
    private fun refused(message: String, block: suspend () -> Any?) {
        // runBlocking sits inside runCatching so the suspend call's exception is caught; a call
        // that succeeds gives a null error and fails the assertion.
        val error = runCatching { runBlocking { block() } }.exceptionOrNull()
        assertTrue("« $message »: $error", error is IllegalArgumentException && error.message.orEmpty().contains(message))
    }

    private fun file(name: String, type: String, head: String, size: Int = 64): Uri {
        // ISO-8859-1 turns each char of the head into one byte, and copyOf pads with zeros up to
        // size but never cuts the head; for example, size 5 * 1024 * 1024 + 1 yields 5242881
        // bytes.
        picked.files[name] = type to head.toByteArray(Charsets.ISO_8859_1).copyOf(maxOf(size, head.length))
        return Uri.parse("content://krilih.test.files/$name")
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        // Runs pending main-looper tasks between checks so view-model work posted to the main
        // thread proceeds; fails after ten seconds.
        while (!done()) { check(System.currentTimeMillis() < end) { "timed out" }; shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
    }

    @Test fun accountRules() = runBlocking {
        // A short id is refused with a message, while a 24-character hex id passes and comes back
        // as HTTP 404.
        refused("Identifiant") { repo.listing("12345") }
        assertEquals(404, (runCatching { repo.listing("0123456789abcdef01234567") }.exceptionOrNull() as HttpException).code())
        refused("e-mail") { repo.login("owner@krilih", "Owner#Pass2026") }
        refused("Mot de passe") { repo.login("owner@krilih.test", "") }
        // Surrounding spaces and capitals in the e-mail still find the owner.
        assertEquals("Alami", repo.login("  OWNER@Krilih.TEST ", "Owner#Pass2026").nom)
        assertTrue(repo.loggedIn())
        repo.logout()
        // Each default is valid, so every refused call below changes one argument and only that
        // rule can fail.
        suspend fun register(phone: String = "+212 (6) 11.22.33-44", city: String = "fes", cin: String = " ab 12 345 ", confirmed: Boolean = true, password: String = "Strong#Pass2026") =
            repo.register("Karim Idrissi", "karim@krilih.test", phone, city, "3 Rue Talaa, Fès", cin, confirmed, password)
        refused("marocain") { register(phone = "0812345678") }
        refused("CIN") { register(cin = "AB_12") }
        refused("ville") { register(city = "Paris") }
        refused("confirmer") { register(confirmed = false) }
        refused("12 caractères") { register(password = "Short#1a") }
        refused("majuscule") { register(password = "longpassword2026") }
        val user = register()!!
        // Normalised on registration: the spaced, bracketed number becomes 0611223344, fes becomes
        // Fès, and the spaced lower-case CIN becomes AB12345.
        assertEquals(listOf("0611223344", "Fès", "AB12345"), listOf(user.telephone, user.ville, user.cin))
        // A blank CIN keeps the stored one, and 212 698 765 432 becomes 0698765432.
        val edited = repo.updateProfile("Karim I.", "212 698 765 432", "Rabat", "3 Rue Talaa, Fès", " ")!!
        assertEquals(listOf("Karim I.", "0698765432", "AB12345"), listOf(edited.nom, edited.telephone, edited.cin))
    }

    @Test fun searchRules() = runBlocking {
        assertEquals(listOf(50.0, 120.0, 300.0, 800.0), repo.listings(mapOf("tri" to "PRIX_ASC")).map { it.prix })
        // The city is trimmed and matched regardless of case, and a decimal price string is
        // accepted as a maximum.
        assertEquals(listOf("Perceuse Bosch Pro"), repo.listings(mapOf("ville" to " rabat ", "prixMax" to "100.00", "search" to "perceuse")).map { it.titre })
        assertEquals(listOf("Dacia Logan 2020"), repo.videos().map { it.titre })
        // An unknown key, an unknown sort, a limit of 500, a price filter too large and a city
        // outside the accepted ones each fail with their own message.
        refused("Paramètre") { repo.listings(mapOf("sort" to "recent")) }
        refused("Tri") { repo.listings(mapOf("tri" to "cheapest")) }
        refused("Limite") { repo.listings(mapOf("limit" to "500")) }
        refused("Prix de filtre") { repo.listings(mapOf("prixMin" to "10000000000")) }
        refused("ville") { repo.listings(mapOf("ville" to "Paris")) }
    }

    @Test fun rentalDates() = runBlocking {
        // single() fails unless exactly one listing matches.
        val id = repo.listings(mapOf("search" to "Dacia")).single().resolvedId
        repo.login("renter@krilih.test", "Renter#Pass2026")
        val today = LocalDate.now()
        // A start in day/month/year form is refused; dates must be ISO.
        refused("début") { repo.requestRental(id, "01/06/2030", "2030-06-02", "") }
        refused("passé") { repo.requestRental(id, "${today.minusDays(1)}", "$today", "") }
        // An end before the start is refused.
        refused("période") { repo.requestRental(id, "${today.plusDays(3)}", "${today.plusDays(1)}", "") }
        // A start of today counts as not past.
        assertEquals("Demande de location envoyée", repo.requestRental(id, "$today", "${today.plusDays(2)}", "").message)
        assertEquals(900.0, repo.myRentals().single().total)
    }

    @Test fun publishFieldsAndSignatures() = runBlocking {
        repo.login("owner@krilih.test", "Owner#Pass2026")
        // Valid base fields; each refused call adds or alters one entry.
        val fields = mapOf("titre" to "Tente 4 places", "description" to "Tente familiale imperméable, montage rapide.", "categorie" to "Loisirs", "prix" to "150.50", "ville" to "agadir", "telephone" to "+212 612-345-678")
        refused("Champ") { repo.publish(fields + ("statut" to "active"), emptyList()) }
        refused("Prix invalide") { repo.publish(fields + ("prix" to "0"), emptyList()) }
        refused("Devise") { repo.publish(fields + ("devise" to "EURO"), emptyList()) }
        refused("Unité") { repo.publish(fields + ("unitePrix" to "annee"), emptyList()) }
        // A file URI is refused as an image source, unlike the content URIs served by PickedFiles.
        refused("Source d'image") { repo.publish(fields, listOf(Uri.fromFile(File("a.jpg")))) }
        refused("Format d'image") { repo.publish(fields, listOf(file("a.gif", "image/gif", "GIF89a"))) }
        // Bytes whose header does not fit the declared JPEG type are refused by the content check.
        refused("ne correspond pas") { repo.publish(fields, listOf(file("b.jpg", "image/jpeg", "\u0089PNG"))) }
        // One byte over 5 MiB is refused.
        refused("5 Mo") { repo.publish(fields, listOf(file("c.jpg", "image/jpeg", "\u00FF\u00D8\u00FF", 5 * 1024 * 1024 + 1))) }
        val listing = repo.publish(fields, listOf(file("d.png", "image/png", "\u0089PNG"), file("e.webp", "image/webp", "RIFF\u0000\u0000\u0000\u0000WEBP")))!!
        // Missing etat and devise get defaults, the phone is normalised, the city capitalised and
        // the price parsed as 150.5.
        assertEquals(listOf("Bon état", "MAD", "0612345678", "Agadir", 150.5), listOf(listing.etat, listing.devise, listing.telephone, listing.ville, listing.prix))
        // Each uploaded image keeps its own extension, in the order given.
        assertEquals(listOf("png", "webp"), listing.images!!.map { it.url!!.substringAfterLast('.') })

        val id = listing.resolvedId
        val webm = file("w.webm", "video/webm", "\u001A\u0045\u00DF\u00A3")
        // A QuickTime file is refused by type before its content matters.
        refused("Format vidéo") { repo.uploadListingVideo(id, file("v.mov", "video/quicktime", "\u0000\u0000\u0000\u0018ftyp")) }
        refused("ne correspond pas") { repo.uploadListingVideo(id, file("v.webm", "video/webm", "\u0000\u0000\u0000\u0018ftyp")) }
        // A valid WebM without duration metadata is refused.
        refused("Durée") { repo.uploadListingVideo(id, webm) }
        // 45000 ms exceeds the 30-second limit.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, webm), METADATA_KEY_DURATION, "45000")
        refused("30 secondes") { repo.uploadListingVideo(id, webm) }
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, webm), METADATA_KEY_DURATION, "20000")
        // With 20000 ms the upload succeeds and the stored URL keeps the webm extension.
        assertEquals("webm", repo.uploadListingVideo(id, webm)!!.url!!.substringAfterLast('.'))
    }

    @Test fun detailExpandsBlockedPeriodsThroughTheirLastDay() {
        // The first block uses debut/fin and the second dateDebut/dateFin, so both key pairs must
        // be read.
        val blocks = """{"blocks":[{"debut":"2030-06-01","fin":"2030-06-03"},{"dateDebut":"2030-06-10","dateFin":"2030-06-10"}]}"""
        val periods = MockWebServer().apply { dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse()
            .setBody(if (request.path!!.contains("disponibilite")) blocks else """{"annonce":{"_id":"0123456789abcdef01234567","titre":"Tente"}}""") }; start() }
        System.setProperty("krilih.api.url", periods.url("/api/").toString())
        val vm = KrilihViewModel(newRepo())
        vm.loadDetail("0123456789abcdef01234567"); await { vm.detail.value.item != null }
        // Each period is expanded day by day through its last day: the three-day block gives three
        // entries and the one-day block one, four in all.
        assertEquals(listOf("2030-06-01", "2030-06-02", "2030-06-03", "2030-06-10"), vm.detail.value.unavailableDates)
        periods.shutdown()
    }

    @Test fun viewModelErrorMapping() {
        val vm = KrilihViewModel(repo)
        // The view model loads the feed when created; waiting for it keeps that load from
        // overlapping the calls below.
        await { vm.feed.value.data.isNotEmpty() }
        // The server's refusal of a wrong password maps to this text.
        vm.login("owner@krilih.test", "Wrong#Pass2026"); await { !vm.action.value.busy }
        assertEquals("E-mail ou mot de passe incorrect", vm.action.value.error)
        // A malformed e-mail fails before any request and shows the repository's own message.
        vm.login("owner@", "x"); await { !vm.action.value.busy }
        assertEquals("Adresse e-mail invalide", vm.action.value.error)
        vm.loadDetail("0123456789abcdef01234567"); await { !vm.detail.value.loading }
        assertEquals("Annonce introuvable", vm.detail.value.error)
        vm.login("owner@krilih.test", "Owner#Pass2026"); await { vm.session.value.loggedIn }
        store.clear() // the token is gone while the screen still holds a session: a 401 ends it
        vm.loadFavorites(); await { !vm.favorites.value.loading }
        assertEquals("Non autorisé, veuillez vous connecter", vm.favorites.value.error)
        // The 401 also ends the session in the view model.
        assertFalse(vm.session.value.loggedIn)
        // With the stub stopped, the next request cannot connect, which maps to the network
        // message.
        stub.shutdown()
        vm.loadHome(); await { !vm.feed.value.loading }
        assertEquals("Erreur réseau. Vérifiez votre connexion puis réessayez.", vm.feed.value.error)

        // The dispatcher reads this variable on every request, so changing it changes later
        // replies.
        var code = 503
        val failing = MockWebServer().apply { dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = MockResponse().setResponseCode(code) }; start() }
        System.setProperty("krilih.api.url", failing.url("/api/").toString())
        val other = KrilihViewModel(newRepo()) // its start-up feed load meets the first code
        mapOf(503 to "Service KRILIH temporairement indisponible. Réessayez plus tard.", 429 to "Trop de requêtes. Réessayez dans quelques instants.",
            413 to "Fichier trop volumineux.", 400 to "La requête a été refusée (400).", 418 to "Erreur HTTP 418.").forEach { (status, text) ->
            if (code != status) { code = status; other.loadHome() }
            await { !other.feed.value.loading }
            assertEquals(text, other.feed.value.error)
        }
        failing.shutdown()
    }
}
