/*
 * Shows VideosScreen and opens the detail route for any listing it selects.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.VideosScreen

/** Vidéos */
class VideosScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // The selected id goes to Routes.detail, and the result is pushed onto the shared
        // controller's stack.
        VideosScreen(vm = vm, onListing = { nav.navigate(Routes.detail(it)) })
    }
}
