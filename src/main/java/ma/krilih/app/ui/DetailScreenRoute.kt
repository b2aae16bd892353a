/*
 * Shows DetailScreen for the id read from the back-stack entry, mapping its back, login and chat
 * requests onto the shared controller.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.DetailScreen

/** Detail */
class DetailScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // Absent arguments give an empty id instead of null.
        val id = entry.arguments?.getString("id").orEmpty()
        // Back pops the stack, while login and chat push new destinations on top of this one.
        DetailScreen(
            vm = vm,
            id = id,
            onBack = { nav.popBackStack() },
            onLogin = { nav.navigate("login") },
            onChat = { nav.navigate(Routes.chat(it)) },
        )
    }
}
