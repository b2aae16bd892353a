/*
 * Connects the favorites screen to navigation. Invoking an instance as a composable builds back,
 * login and listing-detail callbacks over the held controller, then passes them with the shared
 * view model to FavoritesScreen.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.FavoritesScreen

/**
 * Écran des favoris.
 */
class FavoritesDestination(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Keyed on nav, so the same lambda survives recompositions until the controller changes.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val onLogin: () -> Unit = remember(nav) { { nav.navigate("login") } }
        val onDetail: (String) -> Unit = remember(nav) {
            { id -> nav.navigate(Routes.detail(id)) }
        }

        FavoritesScreen(
            vm = vm,
            onBack = onBack,
            onLogin = onLogin,
            onListing = onDetail,
        )
    }
}
