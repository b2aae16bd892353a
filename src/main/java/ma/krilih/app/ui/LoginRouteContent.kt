/*
 * Renders the login destination and turns LoginScreen's two callbacks into navigation: the first
 * pops the back stack, the second opens the register route.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.LoginScreen

internal class LoginRouteContent(
    private val vm: KrilihViewModel,
    private val nav: NavHostController
) {
    /**
     * Called from a composable destination with its AnimatedContentScope receiver and back stack
     * entry.
     */
    @Composable
    fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        LoginScreen(vm, { nav.popBackStack() }, { nav.navigate("register") })
    }
}
