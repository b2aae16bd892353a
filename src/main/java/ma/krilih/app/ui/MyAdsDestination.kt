/*
 * Connects the user's own listings screen to navigation in the same way. Callbacks for back, login
 * and opening a listing are built over the controller and handed with the view model to
 * MyAdsScreen.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.MyAdsScreen

/**
 * Écran "Mes annonces".
 */
class MyAdsDestination(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        val onLogin: () -> Unit = remember(nav) { { nav.navigate("login") } }
        // Routes.detail turns the listing id into a route, so tapping a listing opens its detail
        // destination.
        val onDetail: (String) -> Unit = remember(nav) {
            { id -> nav.navigate(Routes.detail(id)) }
        }

        MyAdsScreen(
            vm = vm,
            onBack = onBack,
            onLogin = onLogin,
            onListing = onDetail,
        )
    }
}
