/*
 * Binds the home destination to HomeScreen and turns its listing, notifications and search
 * callbacks into navigation calls on the shared controller.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.HomeScreen

internal class KrilihAppHomeRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // Each lambda is remembered with nav as the key, so HomeScreen gets the same instances
        // across recompositions unless the controller changes.
        HomeScreen(
            vm             = vm,
            onListing      = remember(nav) { { id -> nav.navigate(Routes.detail(id)) } },
            onNotifications = remember(nav) { { nav.navigate("notifications") } },
            onSearch       = remember(nav) { { query, cat -> nav.navigate(Routes.search(query, cat)) } },
        )
    }
}
