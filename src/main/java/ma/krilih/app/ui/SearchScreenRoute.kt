/*
 * Starts SearchScreen from the entry's "query" and "category" arguments and sends a chosen listing
 * to its detail route.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.SearchScreen

class SearchScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStack: NavBackStackEntry) {
        // Each argument falls back to an empty string when the bundle or key is missing, so
        // SearchScreen gets non-null initial values.
        val query = backStack.arguments?.getString("query").orEmpty()
        val category = backStack.arguments?.getString("category").orEmpty()
        // A selected listing id goes through Routes.detail to build the pushed route.
        SearchScreen(
            vm = vm,
            initialQuery = query,
            initialCategory = category,
            onListing = { nav.navigate(Routes.detail(it)) },
        )
    }
}
