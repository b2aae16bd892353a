/*
 * Adapts KrilihViewModel.loadHome into a plain () -> Unit callback.
 */
package ma.krilih.app.ui.screens

import ma.krilih.app.ui.KrilihViewModel

internal class LoadHomeReference(
    private val receiver: KrilihViewModel,
) : () -> Unit {
    override fun invoke() {
        receiver.loadHome()
    }
}
