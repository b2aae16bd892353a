/*
 * Draws the top bar: a menu button that opens the navigation drawer, the app logo, and a search
 * button pushed to the right edge. The constructor values are the shared state. The coroutine
 * scope runs the drawer's suspend call, and the current route decides what the search button does.
 * Outside search it navigates to the search route. On the search screen it pops back, and falls
 * back to home when the back stack has nothing to pop.
 */
package ma.krilih.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Menu
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.DrawerState
import androidx.compose.material3.FilledIconButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import ma.krilih.app.R
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * destinationRoute is matched only by prefix, so any route starting with "search", including ones
 * carrying arguments, counts as the search screen.
 */
internal class KrilihAppHeader(
    private val scope: CoroutineScope,
    private val drawerState: DrawerState,
    private val destinationRoute: String,
    private val nav: NavHostController,
) {
    @Composable
    operator fun invoke() {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 12.dp, vertical = 7.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Menu burger — ouvre le drawer
            FilledIconButton(
                onClick = {
                    scope.launch {
                        // open() is a suspending, animated call, so it has to run inside a
                        // coroutine rather than directly in the click handler.
                        drawerState.open()
                    }
                },
                modifier = Modifier.size(42.dp),
                shape    = RoundedCornerShape(14.dp),
                colors   = IconButtonDefaults.filledIconButtonColors(
                    containerColor = KrilihPalette.GreenDark,
                ),
            ) {
                Icon(Icons.Rounded.Menu, contentDescription = "Menu")
            }
            Spacer(Modifier.width(8.dp))
            Image(
                painter            = painterResource(id = R.drawable.krilih_logo_header),
                contentDescription = "KRILIH",
                modifier           = Modifier.width(108.dp).height(34.dp),
            )
            // The weight takes all leftover width in the row, so the search button sits at the far
            // right instead of right after the logo.
            Spacer(modifier = Modifier.weight(1f))
            // Loupe : ouvre la recherche, ou la referme depuis l'écran Search.
            val isSearchScreen = destinationRoute.startsWith("search")
            // The same button toggles: it closes search when the current route is a search route,
            // and opens search from anywhere else.
            FilledIconButton(
                onClick = {
                    if (isSearchScreen) {
                        // Retourne à l'écran précédent, sinon à l'Accueil
                        if (!nav.popBackStack()) {
                            // popBackStack() returns false when nothing could be popped, for
                            // example when search is the only entry, so home is opened instead.
                            nav.navigate("home") {
                                // Single top keeps a second home entry from stacking on an
                                // existing one, and popUpTo home with inclusive false clears
                                // whatever sits above home.
                                launchSingleTop = true
                                popUpTo("home") { inclusive = false }
                            }
                        }
                    } else {
                        // Opens search with no query or category, unlike the home screen's search
                        // callback, which passes both.
                        nav.navigate(Routes.search()) { launchSingleTop = true }
                    }
                },
                modifier = Modifier.size(40.dp),
                shape    = CircleShape,
                colors   = IconButtonDefaults.filledIconButtonColors(
                    containerColor = KrilihPalette.OrangeSoft,
                ),
            ) {
                Icon(Icons.Rounded.Search, contentDescription = "Rechercher")
            }
        }
    }
}
