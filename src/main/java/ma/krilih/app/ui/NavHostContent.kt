/*
 * Builds the app's navigation graph, mapping each route string to a screen that shares one view
 * model and one NavHostController. The host starts on home and applies the padding it receives to
 * the whole graph. Most destinations delegate to small wrapper classes that are constructed anew
 * each time their entry composes. Packs and law render their screens directly with no arguments.
 */
package ma.krilih.app.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import ma.krilih.app.ui.screens.LawScreen
import ma.krilih.app.ui.screens.PacksScreen

internal class NavHostContent(
    private val nav: NavHostController,
    private val vm: KrilihViewModel
) {
    @Composable
    fun invoke(padding: PaddingValues) {
        NavHost(
            nav, startDestination = "home",
            modifier = Modifier.padding(padding)
        ) {
            composable("home") { KrilihAppHomeRoute(vm, nav).invoke(this, it) }
            // Query and category are optional query parameters that default to empty strings.
            // Navigating to plain "search" or to "search?query=x" still matches this route.
            composable(
                "search?query={query}&category={category}",
                arguments = listOf(
                    navArgument("query") { type = NavType.StringType; defaultValue = "" },
                    navArgument("category") { type = NavType.StringType; defaultValue = "" }
                )
            ) { with(SearchScreenRoute(vm, nav)) { invoke(it) } }
            composable("videos") { with(VideosScreenRoute(vm, nav)) { invoke(it) } }
            composable("publish") { with(PublishScreenRoute(vm, nav)) { invoke(it) } }
            composable("packs") {
                PacksScreen()
            }
            composable("law") { LawScreen() }
            composable("messages") { with(ConversationsScreenRoute(vm, nav)) { invoke(it) } }
            composable("profile") { ProfileRouteContent(vm, nav).invoke(this, it) }
            composable("login") { LoginRouteContent(vm, nav).invoke(this, it) }
            composable("register") { RegisterDestination(vm, nav).invoke(this, it) }
            composable("favorites") { FavoritesDestination(vm, nav).invoke(this, it) }
            composable("my_ads") { MyAdsDestination(vm, nav).invoke(this, it) }
            composable("rentals") { RentalsDestination(vm, nav).invoke(this, it) }
            composable("notifications") { NotificationsDestination(vm, nav).invoke(this, it) }
            // The id path segment is required and read as a string, so "detail/abc" yields id
            // "abc". Plain "detail" does not match.
            composable("detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                with(DetailScreenRoute(vm, nav)) { invoke(it) }
            }
            // Uses the same required string id pattern as detail, so "chat/42" gives id "42".
            composable("chat/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                with(ChatScreenRoute(vm, nav)) { invoke(it) }
            }
        }
    }
}
