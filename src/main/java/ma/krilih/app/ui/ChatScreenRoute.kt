/*
 * Builds ChatScreen from the entry's "id" argument and pops the shared controller's stack when the
 * user goes back.
 */
package ma.krilih.app.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import ma.krilih.app.ui.screens.ChatScreen

/** Conversation */
class ChatScreenRoute(
    private val vm: KrilihViewModel,
    private val nav: NavHostController,
) {
    /**
     * The AnimatedContentScope receiver and entry parameter match the shape of a composable
     * destination's content lambda.
     */
    @Composable
    operator fun AnimatedContentScope.invoke(entry: NavBackStackEntry) {
        // A missing arguments bundle or "id" key yields an empty string, never null.
        val id = entry.arguments?.getString("id").orEmpty()
        ChatScreen(vm = vm, id = id, onBack = { nav.popBackStack() })
    }
}
