/*
 * Renders the profile destination by passing the shared view model and the nav controller itself
 * to ProfileScreen. The login wrapper instead passes navigation as callbacks.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.ProfileScreen

internal class ProfileRouteContent(
    private val vm: KrilihViewModel,
    private val nav: NavHostController
) {
    @Composable
    fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        ProfileScreen(vm, nav)
    }
}
