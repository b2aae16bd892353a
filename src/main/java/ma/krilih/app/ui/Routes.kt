/*
 * Defines navigation route strings; braced patterns declare arguments, and the builder functions
 * fill them with URI-encoded values.
 */
package ma.krilih.app.ui

import android.net.Uri

object Routes {
    const val HOME = "home"
    const val SEARCH = "search"
    const val SEARCH_PATTERN = "search?query={query}&category={category}"
    /**
     * Empty defaults give search?query=&category=, and encoding stops an & or = inside the query
     * from splitting the arguments.
     */
    fun search(query: String = "", category: String = "") =
        "search?query=${Uri.encode(query)}&category=${Uri.encode(category)}"
    const val VIDEOS = "videos"
    const val PUBLISH = "publish"
    const val MESSAGES = "messages"
    const val PROFILE = "profile"
    const val MY_ADS = "my_ads"
    const val RENTALS = "rentals"
    const val FAVORITES = "favorites"
    const val PACKS = "packs"
    const val NOTIFICATIONS = "notifications"
    const val LAW = "law"
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val DETAIL = "detail/{id}"
    /**
     * Encoding an id such as a/b gives detail/a%2Fb, so it stays one path segment.
     */
    fun detail(id: String) = "detail/${Uri.encode(id)}"
    const val CHAT = "chat/{id}"
    fun chat(id: String) = "chat/${Uri.encode(id)}"
}
