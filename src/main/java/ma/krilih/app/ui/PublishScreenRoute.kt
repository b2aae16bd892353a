/*
 * Hosts PublishScreen and routes a login request and a finished publish to their own destinations.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.PublishScreen

/** Publish */
class PublishScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // onDone navigates forward to "my_ads" instead of popping, so the publish entry stays
        // beneath it on the back stack.
        PublishScreen(vm = vm, onLogin = { nav.navigate("login") }, onDone = { nav.navigate("my_ads") })
    }
}
