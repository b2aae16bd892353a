/*
 * Connects the registration screen to navigation with a single back callback; the screen gets the
 * shared view model and no login or detail routes.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.RegisterScreen

/**
 * Écran d'inscription.
 */
class RegisterDestination(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // The Boolean from popBackStack is discarded so the lambda fits () -> Unit.
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }

        RegisterScreen(
            vm = vm,
            onBack = onBack,
        )
    }
}
