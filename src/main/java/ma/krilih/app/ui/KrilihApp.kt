/*
 * Composes the app shell: a themed modal drawer whose entries move between top-level routes, and a
 * scaffold whose header and body depend on the current route. The nav controller, drawer state and
 * coroutine scope are remembered here and passed to the header and the navigation host. The view
 * model's session supplies the name shown under the logo, or the guest label when there is no
 * user.
 */
package ma.krilih.app.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AccountCircle
import androidx.compose.material.icons.rounded.AddCircle
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Inventory2
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.PlayCircle
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.WorkspacePremium
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import kotlinx.coroutines.launch
import ma.krilih.app.R
import ma.krilih.app.ui.theme.KrilihPalette

/**
 * The drawer shows entries in this order. An entry is highlighted only when its route equals the
 * current destination route with any part after '?' removed.
 */
private val drawerItems = listOf(
    DrawerItem(Routes.HOME, R.string.home, Icons.Rounded.Home),
    DrawerItem(Routes.SEARCH, R.string.search, Icons.Rounded.Search),
    DrawerItem(Routes.VIDEOS, R.string.krilih_videos, Icons.Rounded.PlayCircle),
    DrawerItem(Routes.PUBLISH, R.string.publish, Icons.Rounded.AddCircle),
    DrawerItem(Routes.MESSAGES, R.string.messages, Icons.Rounded.Chat),
    DrawerItem(Routes.NOTIFICATIONS, R.string.notifications, Icons.Rounded.Notifications),
    DrawerItem(Routes.FAVORITES, R.string.favorites, Icons.Rounded.Favorite),
    DrawerItem(Routes.MY_ADS, R.string.my_ads, Icons.Rounded.Inventory2),
    DrawerItem(Routes.RENTALS, R.string.rentals, Icons.Rounded.CalendarMonth),
    DrawerItem(Routes.PROFILE, R.string.profile, Icons.Rounded.AccountCircle),
    DrawerItem(Routes.PACKS, R.string.packs, Icons.Rounded.WorkspacePremium),
    DrawerItem(Routes.LAW, R.string.open_law, Icons.Rounded.Gavel),
)

/** Screens without a back bar of their own: they show the app header with the drawer button. */
private val rootRoutes = setOf(Routes.HOME, Routes.SEARCH, Routes.VIDEOS, Routes.PUBLISH, Routes.MESSAGES, Routes.PROFILE, Routes.PACKS, Routes.LAW)

/** The app shell: theme, drawer menu, header and the navigation host. */
@Composable
fun KrilihApp(vm: KrilihViewModel) {
    val nav = rememberNavController()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val session by vm.session.collectAsState()
    // Until the back stack has an entry, the route defaults to HOME. On the first frame, the home
    // entry is therefore highlighted and the root header is shown.
    val route = nav.currentBackStackEntryAsState().value?.destination?.route ?: Routes.HOME
    MaterialTheme(colorScheme = lightColorScheme(primary = KrilihPalette.GreenDark, secondary = KrilihPalette.Orange)) {
        ModalNavigationDrawer(drawerState = drawerState, drawerContent = {
            ModalDrawerSheet(Modifier.verticalScroll(rememberScrollState())) {
                Image(painterResource(R.drawable.krilih_logo_header), "KRILIH", Modifier.padding(16.dp).height(40.dp))
                Text(session.user?.displayName ?: stringResource(R.string.guest), Modifier.padding(horizontal = 16.dp), fontWeight = FontWeight.Bold)
                drawerItems.forEach { item ->
                    NavigationDrawerItem(
                        label = { Text(stringResource(item.label)) },
                        icon = { Icon(item.icon, null) },
                        selected = route.substringBefore('?') == item.route,
                        onClick = {
                            scope.launch { closeDrawer(drawerState) }
                            nav.navigate(item.route) { launchSingleTop = true; popUpTo(Routes.HOME) }
                        },
                        modifier = Modifier.padding(horizontal = 12.dp),
                    )
                }
            }
        }) {
            // Routes in rootRoutes get the header with the drawer button, and other routes get
            // their own back bar. KrilihAppRootSurface and NavHostContent return composable
            // lambdas, which are called here with invoke; the body receives the scaffold padding.
            Scaffold(topBar = { KrilihAppRootSurface(route.substringBefore('?') in rootRoutes, scope, drawerState, route, nav).invoke() }) { padding ->
                NavHostContent(nav, vm).invoke(padding)
            }
        }
    }
}
