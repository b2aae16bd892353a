/*
 * Suspends until the Material 3 drawer finishes closing.
 */
package ma.krilih.app.ui

import androidx.compose.material3.DrawerState

internal suspend fun closeDrawer(drawerState: DrawerState) {
    drawerState.close()
}
