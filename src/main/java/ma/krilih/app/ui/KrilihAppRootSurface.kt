/*
 * Shows the header inside a near-opaque white surface with a shadow, only when isRoot is true;
 * otherwise nothing is composed.
 */
package ma.krilih.app.ui

import androidx.compose.material3.DrawerState
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope

internal class KrilihAppRootSurface(
    private val isRoot: Boolean,
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val destinationRoute: String,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        if (isRoot) {
            Surface(
                color = Color.White.copy(alpha = 0.97f),
                shadowElevation = 5.dp,
            ) {
                // The header is built anew on every composition, so a changed destinationRoute
                // reaches the search button.
                KrilihAppHeader(scope, drawerState, destinationRoute, nav).invoke()
            }
        }
    }
}
