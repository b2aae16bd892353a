/*
 * Connects the notifications screen to navigation. It supplies only back and login callbacks, each
 * remembered against the controller, along with the shared view model.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.NotificationsScreen

/**
 * Écran des notifications.
 */
class NotificationsDestination(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        val onBack: () -> Unit = remember(nav) { { nav.popBackStack() } }
        // Navigates to the fixed route "login" without removing this entry, so popping from login
        // returns here.
        val onLogin: () -> Unit = remember(nav) { { nav.navigate("login") } }

        NotificationsScreen(
            vm = vm,
            onBack = onBack,
            onLogin = onLogin,
        )
    }
}
