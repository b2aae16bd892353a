/*
 * Pairs a route string with an Int label and an icon.
 */
package ma.krilih.app.ui

import androidx.compose.ui.graphics.vector.ImageVector

data class DrawerItem(val route: String, val label: Int, val icon: ImageVector)
