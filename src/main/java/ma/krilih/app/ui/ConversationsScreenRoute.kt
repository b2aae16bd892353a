/*
 * Shows ConversationsScreen as a navigation destination and turns its login and chat callbacks
 * into navigations on the shared NavHostController.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.ConversationsScreen

/** Conversations */
class ConversationsScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Each callback pushes a new destination, and a chosen conversation id goes through
        // Routes.chat to form the route.
        ConversationsScreen(
            vm = vm,
            onLogin = { nav.navigate("login") },
            onChat = { id -> nav.navigate(Routes.chat(id)) },
        )
    }
}
