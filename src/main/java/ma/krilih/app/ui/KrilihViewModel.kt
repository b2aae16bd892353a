/*
 * Holds the app's screen state as separate StateFlows (session, listing lists, detail, chat,
 * rentals, notifications, categories) and fills them by launching repository calls in
 * viewModelScope. Read-only loaders put their result or error into their own flow. Calls that
 * change server data go through one shared ActionState instead: beginAction sets busy, and success
 * or actionFailure replaces it, which releases the guard. Every failure is turned into a French
 * user-facing text by message(), which can also reset the session when the server rejects the
 * token. Creating the object starts session restore, the home feed and the category load right
 * away.
 */
package ma.krilih.app.ui

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import javax.inject.Inject
import javax.net.ssl.SSLException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import ma.krilih.app.data.network.CategoryCatalog
import ma.krilih.app.data.network.CategoryDto
import ma.krilih.app.data.network.ConversationDto
import ma.krilih.app.data.network.ListingDto
import ma.krilih.app.data.network.MessageDto
import ma.krilih.app.data.network.NotificationDto
import ma.krilih.app.data.network.RentalDto
import ma.krilih.app.data.repository.KrilihRepository
import org.json.JSONObject
import retrofit2.HttpException

/**
 * Each public loader returns the launched Job, so callers can wait for it or cancel it. The
 * matching state flow is where the result appears.
 */
@HiltViewModel
class KrilihViewModel @Inject constructor(
    internal val repo: KrilihRepository
) : ViewModel() {
    /**
     * Replaced as a whole on each change. Only updateProfile copies the current value and changes
     * the user alone.
     */
    private val _session = MutableStateFlow(SessionState())
    val session: StateFlow<SessionState> = _session.asStateFlow()

    private val _feed = MutableStateFlow(AsyncList<ListingDto>())
    val feed: StateFlow<AsyncList<ListingDto>> = _feed.asStateFlow()
    private val _search = MutableStateFlow(AsyncList<ListingDto>())
    val search: StateFlow<AsyncList<ListingDto>> = _search.asStateFlow()
    private val _videos = MutableStateFlow(AsyncList<ListingDto>())
    val videos: StateFlow<AsyncList<ListingDto>> = _videos.asStateFlow()
    /**
     * Starts from the same merge result that a failed category load falls back to, so the category
     * list is filled before any network reply.
     */
    private val _categories = MutableStateFlow(CategoryCatalog.merge(emptyList()))
    val categories: StateFlow<List<CategoryDto>> = _categories.asStateFlow()

    private val _favorites = MutableStateFlow(AsyncList<ListingDto>())
    val favorites: StateFlow<AsyncList<ListingDto>> = _favorites.asStateFlow()
    private val _myAds = MutableStateFlow(AsyncList<ListingDto>())
    val myAds: StateFlow<AsyncList<ListingDto>> = _myAds.asStateFlow()

    private val _detail = MutableStateFlow(DetailState())
    val detail: StateFlow<DetailState> = _detail.asStateFlow()

    private val _conversations = MutableStateFlow(AsyncList<ConversationDto>())
    val conversations: StateFlow<AsyncList<ConversationDto>> = _conversations.asStateFlow()
    private val _chat = MutableStateFlow(AsyncList<MessageDto>())
    val chat: StateFlow<AsyncList<MessageDto>> = _chat.asStateFlow()

    private val _myRentals = MutableStateFlow(AsyncList<RentalDto>())
    val myRentals: StateFlow<AsyncList<RentalDto>> = _myRentals.asStateFlow()
    private val _requests = MutableStateFlow(AsyncList<RentalDto>())
    val requests: StateFlow<AsyncList<RentalDto>> = _requests.asStateFlow()

    private val _notifications = MutableStateFlow(AsyncList<NotificationDto>())
    val notifications: StateFlow<AsyncList<NotificationDto>> = _notifications.asStateFlow()

    /**
     * Internal rather than private, so code outside this class can set results directly. It is the
     * single busy flag shared by every guarded action.
     */
    internal val _action = MutableStateFlow(ActionState())
    val action: StateFlow<ActionState> = _action.asStateFlow()

    /**
     * The three launches are independent coroutines, so their results can arrive in any order.
     */
    init {
        bootstrap()
        loadHome()
        loadCategories()
    }

    /**
     * The specific IOException subclasses come before the plain IOException branch, because `when`
     * takes the first match. If they were moved after it, timeouts, unknown hosts and SSL errors
     * would all get the generic network text.
     */
    private fun message(error: Throwable): String = when (error) {
        is HttpException -> {
            val code = error.code()
            // A 401 while a local session still exists only produces a message. The session is
            // reset only when the repository no longer reports being logged in.
            if (code == 401 && !repo.loggedIn()) {
                // Jeton refusé alors qu'aucune session locale ne subsiste :
                // ne jamais conserver un écran protégé comme s'il était chargé.
                _session.value = SessionState(loading = false)
            }
            // request() pulls at most MAX_ERROR_BODY_BYTES into the buffer. The buffer is read
            // through a clone, limited to that size. A body that is not JSON or has no "message"
            // field gives an empty string, because runCatching and orEmpty absorb it.
            val serverMessage = runCatching {
                error.response()?.errorBody()?.source()?.let { source ->
                    source.request(MAX_ERROR_BODY_BYTES)
                    JSONObject(source.buffer.clone().readUtf8(source.buffer.size.coerceAtMost(MAX_ERROR_BODY_BYTES))).optString("message")
                        .trim()
                        .take(MAX_ERROR_MESSAGE_CHARS)
                }.orEmpty()
            }.getOrNull().orEmpty()
            // Validation and auth codes use the server's own text when it has one. For example, a
            // 409 with an empty body becomes "La requête a été refusée (409)."
            when (code) {
                400, 401, 403, 404, 409, 422 -> serverMessage.ifBlank { "La requête a été refusée ($code)." }
                413 -> "Fichier trop volumineux."
                415 -> "Format de données non accepté."
                429 -> "Trop de requêtes. Réessayez dans quelques instants."
                in 500..599 -> "Service KRILIH temporairement indisponible. Réessayez plus tard."
                else -> serverMessage.ifBlank { "Erreur HTTP $code." }
            }
        }
        is UnknownHostException -> "Connexion Internet indisponible ou serveur introuvable."
        is SocketTimeoutException -> "Le serveur met trop de temps à répondre."
        is SSLException -> "Connexion sécurisée au serveur impossible."
        is IOException -> "Erreur réseau. Vérifiez votre connexion puis réessayez."
        is IllegalArgumentException -> error.message?.take(MAX_ERROR_MESSAGE_CHARS) ?: "Données invalides."
        else -> "Une erreur est survenue."
    }

    /**
     * Replaces the action state completely, so busy is cleared at the same time as the error is
     * set.
     */
    internal fun actionFailure(error: Throwable) {
        _action.value = ActionState(error = message(error))
    }

    /**
     * Un clic rapide ne doit jamais lancer deux fois une action qui modifie
     * les données : un seul appel critique à la fois.
     */
    internal fun beginAction(): Boolean {
        // The check and the set run with no suspension point between them, so two coroutines
        // cannot both see busy as false.
        if (_action.value.busy) return false
        _action.value = ActionState(busy = true)
        return true
    }

    /**
     * Clears any message or error, and also a busy flag that might still be set.
     */
    fun clearAction() { _action.value = ActionState() }

    fun bootstrap() = viewModelScope.launch {
        // With no local session, no network call is made.
        if (!repo.loggedIn()) { _session.value = SessionState(loading = false); return@launch }
        runCatching { repo.me() }
            .onSuccess { user ->
                if (user?.resolvedId.isNullOrBlank()) {
                    // A profile without a resolvable id is treated as unusable. The local session
                    // is dropped and an error is shown.
                    repo.logout(); _session.value = SessionState(loading = false, error = "Session invalide.")
                } else {
                    _session.value = SessionState(loading = false, loggedIn = true, user = user)
                }
            }
            .onFailure { error ->
                // En cas d'incident passager, la session locale n'est pas
                // déconnectée ; l'erreur est simplement signalée.
                _session.value = SessionState(
                    loading = false, loggedIn = repo.loggedIn(),
                    user = _session.value.user, error = message(error)
                )
            }
    }

    /**
     * copy keeps the previous items visible while loading. The new AsyncList then holds either the
     * data or the error, not both.
     */
    fun loadHome() = viewModelScope.launch {
        _feed.value = _feed.value.copy(loading = true, error = null)
        runCatching { repo.listings(mapOf("limit" to "20", "tri" to "recent")) }
            .onSuccess { _feed.value = AsyncList(data = it) }
            .onFailure { _feed.value = AsyncList(error = message(it)) }
    }

    /**
     * The default empty search is the form that publish and the video actions use to refresh.
     */
    fun loadVideos(search: String = "") = viewModelScope.launch {
        _videos.value = _videos.value.copy(loading = true, error = null)
        runCatching { repo.videos(search) }
            .onSuccess { _videos.value = AsyncList(data = it) }
            .onFailure { _videos.value = AsyncList(error = message(it)) }
    }

    /**
     * Failure leaves no error state on this flow. The merge of an empty list stands in as the
     * result.
     */
    fun loadCategories() = viewModelScope.launch {
        // En cas d'échec, seule la liste intégrée est utilisée, ce qui garantit
        // que le choix n'est jamais vide.
        runCatching { repo.categories() }
            .onSuccess { _categories.value = CategoryCatalog.merge(it) }
            .onFailure { _categories.value = CategoryCatalog.merge(emptyList()) }
    }

    /**
     * Blank filters are left out of the request and the others are trimmed. For example,
     * search("lampe", city = " Rabat ") sends limit=50, tri=recent, search=lampe, ville=Rabat.
     * maxPrice is passed as text, unchecked.
     */
    fun search(query: String, city: String = "", category: String = "", maxPrice: String = "", sort: String = "recent") = viewModelScope.launch {
        _search.value = _search.value.copy(loading = true, error = null)
        val params = buildMap {
            put("limit", "50")
            put("tri", sort)
            if (query.isNotBlank()) put("search", query.trim())
            if (city.isNotBlank()) put("ville", city.trim())
            if (category.isNotBlank()) put("categorie", category.trim())
            if (maxPrice.isNotBlank()) put("prixMax", maxPrice.trim())
        }
        runCatching { repo.listings(params) }
            .onSuccess { _search.value = AsyncList(data = it) }
            .onFailure { _search.value = AsyncList(error = message(it)) }
    }

    /**
     * Only the listing fetch can fail the whole screen. Availability and favorite errors reduce to
     * no dates and false.
     */
    fun loadDetail(id: String) = viewModelScope.launch {
        _detail.value = DetailState(loading = true)
        // return@launch stops here, so no partial DetailState with a null item is ever published
        // as loaded.
        val listing = runCatching { repo.listing(id) }.getOrElse { _detail.value = DetailState(error = message(it)); return@launch }
        // When availability fails, both sources are empty and the calendar shows no blocked day.
        val availability = runCatching { repo.availability(id) }.getOrNull()
        // Each raw date is cut to its first 10 characters before parsing, so a full timestamp
        // still parses. Entries that do not parse are dropped without notice.
        val dates = availability?.datesIndisponibles.orEmpty()
            .take(MAX_AVAILABILITY_DATES)
            .mapNotNull { raw -> runCatching { LocalDate.parse(raw.take(10)).toString() }.getOrNull() }
            .ifEmpty {
                // À défaut de dates individuelles, les périodes sont développées
                // jour par jour. Le jour de fin n'est pas exclu.
                availability?.blocks.orEmpty()
                    .flatMap { block ->
                        val start = block.resolvedStart?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                        // Blocks are used only when no single date parsed. A block missing a start
                        // or an end, or whose end does not parse, adds nothing.
                        val end = block.resolvedEnd?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
                        // Une réponse serveur incohérente ne doit pas produire une
                        // séquence démesurée : la fenêtre reste donc bornée.
                        val safeEnd = if (start != null && end != null && ChronoUnit.DAYS.between(start, end) in 0..367) end else null
                        // The sequence stops when the next day would pass safeEnd, so the end day
                        // is included.
                        if (start == null || safeEnd == null) emptyList()
                        else generateSequence(start) { it.plusDays(1).takeIf { next -> !next.isAfter(safeEnd) } }.map { it.toString() }.toList()
                    }
            }
            .take(MAX_AVAILABILITY_DATES)
            .distinct()
            .sorted()
        // The favorite lookup is skipped for guests, avoiding a call that would need a session.
        val favorite = if (!repo.loggedIn()) false else runCatching { repo.isFavorite(id) }.getOrDefault(false)
        // The date strings are ISO yyyy-MM-dd, so sorting them as text also sorts them by date.
        _detail.value = DetailState(item = listing, unavailableDates = dates, favorite = favorite)
    }

    /**
     * A second tap while any guarded action is busy is ignored without notice. onDone runs only
     * after a successful login.
     */
    fun login(email: String, password: String, onDone: () -> Unit = {}) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.login(email, password) }
            .onSuccess { _session.value = SessionState(loading = false, loggedIn = true, user = it); _action.value = ActionState(message = "OK"); onDone() }
            .onFailure(::actionFailure)
    }

    fun register(
        name: String, email: String, phone: String, city: String, address: String, cin: String,
        confirmed: Boolean, password: String, onDone: () -> Unit = {}
    ) = viewModelScope.launch {
        // The session's loggedIn value comes from the repository, so a registration that returns a
        // user without storing a session shows the user as not logged in.
        if (!beginAction()) return@launch
        runCatching { repo.register(name, email, phone, city, address, cin, confirmed, password) }
            .onSuccess { _session.value = SessionState(loading = false, loggedIn = repo.loggedIn(), user = it); _action.value = ActionState(message = "OK"); onDone() }
            .onFailure(::actionFailure)
    }

    /**
     * Runs synchronously, with no network wait. Besides the session, it empties the favorites and
     * my-ads lists.
     */
    fun logout() {
        repo.logout()
        _session.value = SessionState(loading = false)
        _favorites.value = AsyncList()
        _myAds.value = AsyncList()
    }

    fun loadFavorites()= authList(_favorites) { repo.favorites() }
    fun loadMyAds()= authList(_myAds) { repo.myListings() }
    /**
     * Checks the in-memory session rather than the repository. Before bootstrap finishes, a stored
     * session therefore still gets the fixed "AUTH_REQUIRED" error string rather than a translated
     * message.
     */
    private fun <T> authList(target: MutableStateFlow<AsyncList<T>>, block: suspend () -> List<T>) = viewModelScope.launch {
        if (!_session.value.loggedIn) { target.value=AsyncList(error="AUTH_REQUIRED"); return@launch }
        target.value=target.value.copy(loading=true, error=null)
        runCatching { block() }.onSuccess { target.value=AsyncList(data=it) }.onFailure { target.value=AsyncList(error=message(it)) }
    }

    /**
     * The server call and the local flip both use the caller's currentlyFavorite. A stale value
     * sends the wrong direction, and the detail then shows the opposite of it.
     */
    fun toggleFavorite(id: String, currentlyFavorite: Boolean, after: () -> Unit = {}) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.toggleFavorite(id, currentlyFavorite) }
            .onSuccess { response -> _detail.value=_detail.value.copy(favorite=!currentlyFavorite); _action.value=ActionState(message=response.message ?: "OK"); after() }
            .onFailure(::actionFailure)
    }

    /**
     * After a successful delete, the owner's list is reloaded so the removed listing disappears.
     */
    fun deleteListing(id: String) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.deleteListing(id) }
            .onSuccess { response -> _action.value=ActionState(message=response.message ?: "OK"); loadMyAds() }
            .onFailure(::actionFailure)
    }

    /**
     * The video is uploaded only after the listing and its images are created, and only when the
     * returned listing has a non-blank id. Otherwise videoResult is null and the message is "OK",
     * even if a video was given.
     */
    fun publish(fields: Map<String,String>, images: List<Uri>, video: Uri? = null, onDone: (ListingDto?) -> Unit = {}) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.publish(fields, images) }
            .onSuccess { listing ->
                // L'annonce et ses photos sont déjà confirmées par le serveur.
                // Une indisponibilité du téléversement vidéo ne doit donc pas la
                // présenter faussement comme une création échouée.
                val videoResult = video?.let { uri ->
                    listing?.resolvedId?.takeIf(String::isNotBlank)?.let { listingId ->
                        runCatching { repo.uploadListingVideo(listingId, uri) }
                    }
                }
                // For example, with a video whose upload throws, the message tells the user the
                // listing exists and the video can be added later.
                val message = when (videoResult) {
                    null -> "OK"
                    else -> videoResult.fold(
                        onSuccess = { "Annonce et vidéo envoyées." },
                        onFailure = {
                            "Annonce créée. La vidéo n'a pas pu être ajoutée ; vous pouvez la remettre depuis Mes annonces."
                        }
                    )
                }
                // Une erreur pendant la mise à jour qui suit la création est
                // signalée comme échec de l'action.
                runCatching {
                    // The loaders only launch new coroutines, so here a throw can come from
                    // onDone. If it does, actionFailure replaces the success message.
                    _action.value = ActionState(message = message)
                    loadMyAds()
                    loadVideos()
                    onDone(listing)
                }.onFailure(::actionFailure)
            }
            .onFailure(::actionFailure)
    }

    /**
     * After upload, the owner's list, the video feed and the open detail are all reloaded to show
     * the new video.
     */
    fun uploadVideo(listingId: String, video: Uri, onDone: () -> Unit = {}) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.uploadListingVideo(listingId, video) }
            .onSuccess {
                _action.value = ActionState(message = "Vidéo ajoutée. L'annonce peut repasser en modération.")
                loadMyAds(); loadVideos(); loadDetail(listingId); onDone()
            }
            .onFailure(::actionFailure)
    }

    /**
     * Uses the server's message when there is one, and the same three reloads as uploadVideo.
     */
    fun deleteVideo(listingId: String) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.deleteListingVideo(listingId) }
            .onSuccess { response -> _action.value = ActionState(message = response.message ?: "Vidéo supprimée."); loadMyAds(); loadVideos(); loadDetail(listingId) }
            .onFailure(::actionFailure)
    }

    /**
     * Sends the session user's display phone, or an empty string when there is no user or phone.
     */
    fun requestRental(id: String, start: String, end: String) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.requestRental(id, start, end, _session.value.user?.displayPhone ?: "") }
            .onSuccess { response -> _action.value = ActionState(message = response.message ?: "OK") }
            .onFailure(::actionFailure)
    }

    /**
     * Starts two separate loads. Each one checks the session on its own and can fail without
     * affecting the other.
     */
    fun loadRentals() { authList(_myRentals) { repo.myRentals() }; authList(_requests) { repo.rentalRequests() } }

    /**
     * The action text goes to the repository unchanged. On success, both rental lists are
     * reloaded.
     */
    fun rentalAction(id: String, action: String) = viewModelScope.launch {
        if (!beginAction()) return@launch
        runCatching { repo.rentalAction(id, action) }.onSuccess { response -> _action.value = ActionState(message = response.message ?: "OK"); loadRentals() }.onFailure(::actionFailure)
    }

    fun loadConversations() = authList(_conversations) { repo.conversations() }
    /**
     * The conversation is marked read only after its messages load. A failure to mark it read is
     * ignored and does not touch the chat state.
     */
    fun loadMessages(id: String) = viewModelScope.launch {
        _chat.value=_chat.value.copy(loading=true, error=null)
        runCatching { repo.messages(id) }.onSuccess { _chat.value=AsyncList(data=it); runCatching { repo.markConversationRead(id) } }
            .onFailure { _chat.value=AsyncList(error=message(it)) }
    }

    fun sendMessage(id: String, content: String, onSent: () -> Unit = {}) = viewModelScope.launch {
        // Une double soumission très rapide ne doit jamais créer deux
        // messages identiques.
        if (!beginAction()) return@launch
        // onSent runs before the reload, so the caller can clear its input even if loading
        // messages later fails.
        runCatching { repo.sendMessage(id, content) }
            .onSuccess { response ->
                // L'envoi est confirmé par le serveur ici. Un problème de
                // rafraîchissement ne doit donc pas présenter une livraison
                // réussie comme un échec d'envoi.
                runCatching {
                    _action.value = ActionState(message = response.message ?: "OK")
                    onSent()
                    loadMessages(id)
                }.onFailure { refreshError ->
                    actionFailure(refreshError)
                }
            }
            .onFailure(::actionFailure)
    }

    fun createConversation(listingId: String, onReady: (String?) -> Unit) = viewModelScope.launch {
        // The callback always fires, even when the guard refuses the action, so the caller is
        // never left waiting.
        if (!beginAction()) { onReady(null); return@launch }
        // On success the action goes back to idle with no message. The id passed on can still be
        // null if the response lacks one.
        runCatching { repo.createConversation(listingId) }
            .onSuccess { _action.value = ActionState(); onReady(it?.resolvedId) }
            .onFailure { actionFailure(it); onReady(null) }
    }

    fun loadNotifications() = authList(_notifications) { repo.notifications() }
    /**
     * The three notification actions skip beginAction, so they can overlap with a guarded action.
     * A failure still writes to the shared action state, replacing it.
     */
    fun markNotificationRead(id: String) = viewModelScope.launch { runCatching { repo.markNotificationRead(id) }.onFailure(::actionFailure).onSuccess { loadNotifications() } }
    fun markAllNotificationsRead() = viewModelScope.launch { runCatching { repo.markAllNotificationsRead() }.onFailure(::actionFailure).onSuccess { loadNotifications() } }
    fun deleteNotification(id: String) = viewModelScope.launch { runCatching { repo.deleteNotification(id) }.onFailure(::actionFailure).onSuccess { loadNotifications() } }

    fun updateProfile(name: String, phone: String, city: String, address: String, cin: String, onDone: () -> Unit = {}) = viewModelScope.launch {
        if (!beginAction()) return@launch
        // A null user in the reply keeps the current profile rather than clearing it.
        runCatching { repo.updateProfile(name, phone, city, address, cin) }
            .onSuccess { user -> _session.value = _session.value.copy(user = user ?: _session.value.user); _action.value = ActionState(message = "OK"); onDone() }
            .onFailure(::actionFailure)
    }
    private companion object {
        // Évite qu'un proxy défectueux remplisse la mémoire avec une réponse
        // d'erreur démesurée.
        const val MAX_ERROR_BODY_BYTES = 8 * 1024L
        /**
         * Applies both to server error messages and to IllegalArgumentException messages shown to
         * the user.
         */
        const val MAX_ERROR_MESSAGE_CHARS = 300
        // Une réponse trop large n'est pas convertie en plusieurs milliers de
        // dates affichées dans le calendrier.
        const val MAX_AVAILABILITY_DATES = 2000
    }

}
