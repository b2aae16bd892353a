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

internal class NavHostContent(
    private val nav: NavHostController,
    private val vm: KrilihViewModel
) {
    @Composable
    fun invoke(padding: PaddingValues) {
        // Start at "home"; the scaffold padding goes on the host so every screen sits inside the
        // app bars.
        NavHost(
            nav, startDestination = "home",
            modifier = Modifier.padding(padding)
        ) {
            // Each route builds a fresh content wrapper on every composition; the wrappers hold
            // only the shared view model and controller, so no state is lost.
            composable("home") { HomeRouteContent(vm, nav).invoke(this, it) }
            // Both query parameters default to an empty string, so plain "search" and
            // "search?query=x" both match; empty means the filter was not given.
            composable(
                "search?query={query}&category={category}",
                arguments = listOf(
                    navArgument("query") { type = NavType.StringType; defaultValue = "" },
                    navArgument("category") { type = NavType.StringType; defaultValue = "" }
                )
            ) { SearchRouteContent(vm, nav).invoke(this, it) }
            composable("videos") { VideosRouteContent(vm, nav).invoke(this, it) }
            composable("publish") { PublishRouteContent(vm, nav).invoke(this, it) }
            composable("packs") {
                PlaceholderScreen("Upsella KRILIH", "Maintenant", "Lun - Ven 09:00 - 18:00", "+212 ...", emoji = "upsell")
            }
            composable("law") { CmsScreen("Loi & procedures", "Règles KRILIH") }
            composable("messages") { MessagesRouteContent(vm, nav).invoke(this, it) }
            composable("profile") { ProfileRouteContent(vm, nav).invoke(this, it) }
            composable("login") { LoginRouteContent(vm, nav).invoke(this, it) }
            composable("register") { RegisterRouteContent(vm, nav).invoke(this, it) }
            composable("favorites") { FavoritesRouteContent(vm, nav).invoke(this, it) }
            composable("my_ads") { MyAdsRouteContent(vm, nav).invoke(this, it) }
            composable("rentals") { RentalsRouteContent(vm, nav).invoke(this, it) }
            composable("notifications") { NotificationsRouteContent(vm, nav).invoke(this, it) }
            // The id is read as a string with no default, so navigating to bare "detail" does not
            // match this route.
            composable("detail/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                DetailRouteContent(vm, nav).invoke(this, it)
            }
            composable("chat/{id}", arguments = listOf(navArgument("id") { type = NavType.StringType })) {
                ChatRouteContent(vm, nav).invoke(this, it)
            }
        }
    }
}
