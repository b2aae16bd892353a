/*
 * Declares the Retrofit endpoints the app calls, grouped by path prefix: users, annonces,
 * messages, notifications, locations, disponibilite and videos. Each method is a suspend call
 * whose relative path resolves against the base URL of the Retrofit instance that builds this
 * interface, and a non-2xx reply surfaces as an HttpException rather than a return value. Many
 * write actions return GenericResponse, whose nullable fields let one type carry the varied flags
 * and counters of those replies. Actions with no payload still send an EmptyJson body by default.
 */
package ma.krilih.app.data.network

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface KrilihApi {
    @POST("users/login")
    suspend fun login(@Body request: LoginRequest): LoginResponse

    @POST("users/register")
    suspend fun register(@Body request: RegisterRequest): LoginResponse

    @GET("users/me")
    suspend fun getMe(): UserResponse

    /**
     * The body converter writes the map as one object with one field per entry, so only the keys
     * present are sent.
     */
    @PUT("users/profile")
    suspend fun updateProfile(@Body request: Map<String, String>): UserResponse

    @GET("annonces/categories")
    suspend fun getCategories(): List<CategoryDto>

    /**
     * Retrofit adds one query parameter per map entry; an empty map sends no query string.
     */
    @GET("annonces")
    suspend fun getListings(@QueryMap query: Map<String, String>): ListingsResponse

    @GET("annonces/favoris")
    suspend fun getFavorites(): ListingsResponse

    @GET("annonces/user/mes-annonces")
    suspend fun getMyListings(): ListingsResponse

    /**
     * Retrofit URL-encodes the id into the path, so it always stays a single segment.
     */
    @GET("annonces/{id}")
    suspend fun getListing(@Path("id") id: String): ListingResponse

    @GET("annonces/{id}/favori")
    suspend fun favoriteStatus(@Path("id") id: String): FavoriteStatusResponse

    /**
     * The EmptyJson default lets callers omit the body while the POST still carries one; the same
     * path also takes GET and DELETE.
     */
    @POST("annonces/{id}/favori")
    suspend fun addFavorite(@Path("id") id: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    @DELETE("annonces/{id}/favori")
    suspend fun removeFavorite(@Path("id") id: String): GenericResponse

    @DELETE("annonces/{id}")
    suspend fun deleteListing(@Path("id") id: String): GenericResponse

    @GET("messages/conversations")
    suspend fun conversations(): ConversationsResponse

    @POST("messages/conversation")
    suspend fun createConversation(@Body request: ConversationCreateRequest): ConversationCreateResponse

    @GET("messages/conversations/{id}")
    suspend fun messages(@Path("id") conversationId: String): MessagesResponse

    @POST("messages/conversations/{id}")
    suspend fun sendMessage(@Path("id") conversationId: String, @Body request: SendMessageRequest): SendMessageResponse

    @PATCH("messages/conversations/{id}/lu")
    suspend fun markConversationRead(@Path("id") conversationId: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    @GET("messages/non-lus")
    suspend fun unreadMessages(): GenericResponse

    /**
     * limit defaults to 100 and is always sent as a query parameter.
     */
    @GET("notifications")
    suspend fun notifications(@Query("limit") limit: Int = 100): NotificationsResponse

    @GET("notifications/non-lues")
    suspend fun unreadNotifications(): GenericResponse

    @PATCH("notifications/{id}/lue")
    suspend fun markNotificationRead(@Path("id") notificationId: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    @PATCH("notifications/lire-tout")
    suspend fun markAllNotificationsRead(@Body empty: EmptyJson = EmptyJson()): GenericResponse

    @DELETE("notifications/{id}")
    suspend fun deleteNotification(@Path("id") notificationId: String): GenericResponse

    /**
     * Same path and reply type as unreadNotifications, so both request the same resource.
     */
    @GET("notifications/non-lues")
    suspend fun notificationCount(): GenericResponse

    @GET("locations/mes-locations")
    suspend fun myRentals(): RentalsResponse

    @GET("locations/demandes-recues")
    suspend fun rentalRequests(): RentalsResponse

    @GET("disponibilite/{annonceId}")
    suspend fun availability(@Path("annonceId") annonceId: String): AvailabilityResponse

    @POST("locations")
    suspend fun requestRental(@Body request: RentalRequest): GenericResponse

    @PATCH("locations/{id}/accepter")
    suspend fun acceptRental(@Path("id") rentalId: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    @PATCH("locations/{id}/demarrer")
    suspend fun startRental(@Path("id") rentalId: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    /**
     * Refusal and cancellation carry an ActionReason body, unlike the other rental transitions
     * here, which send EmptyJson.
     */
    @PATCH("locations/{id}/refuser")
    suspend fun refuseRental(@Path("id") rentalId: String, @Body request: ActionReason): GenericResponse

    @PATCH("locations/{id}/terminer")
    suspend fun finishRental(@Path("id") rentalId: String, @Body empty: EmptyJson = EmptyJson()): GenericResponse

    @PATCH("locations/{id}/annuler")
    suspend fun cancelRental(@Path("id") rentalId: String, @Body request: ActionReason): GenericResponse

    /**
     * Each part in the list becomes one multipart form part, so the caller must build text fields
     * and files as MultipartBody.Part.
     */
    @Multipart
    @POST("annonces")
    suspend fun createListing(@Part parts: List<MultipartBody.Part>): ListingResponse

    /**
     * Same parts format as createListing, sent with PUT to the given id.
     */
    @Multipart
    @PUT("annonces/{id}")
    suspend fun updateListing(@Path("id") id: String, @Part parts: List<MultipartBody.Part>): ListingResponse

    /**
     * Sends a single video part; removal uses the DELETE on the same path.
     */
    @Multipart
    @POST("annonces/{id}/video")
    suspend fun uploadListingVideo(@Path("id") id: String, @Part video: MultipartBody.Part): VideoResponse

    @DELETE("annonces/{id}/video")
    suspend fun deleteListingVideo(@Path("id") id: String): GenericResponse

    /**
     * page defaults to 1; a null search is left out of the query.
     */
    @GET("videos")
    suspend fun getVideos(@Query("page") page: Int = 1, @Query("search") search: String? = null): VideosResponse
}
