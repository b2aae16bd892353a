/*
 * Connects the rentals screen to navigation, passing the shared view model plus back and login
 * callbacks built from the held controller.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.RentalsScreen

/**
 * Écran des locations.
 */
class RentalsDestination(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Remembered with nav as key, so RentalsScreen gets a stable callback rather than a new
        // lambda on every recomposition.
        val onLogin: () -> Unit = remember(nav) { { nav.navigate("login") } }

        RentalsScreen(
            vm = vm,
            onBack = onBack,
            onLogin = onLogin,
        )
    }
}
