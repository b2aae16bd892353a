/*
 * Wraps a view model's logout as a bound, zero-argument function reference that callers can invoke
 * later.
 */
package ma.krilih.app.ui.screens

import ma.krilih.app.ui.KrilihViewModel
import kotlin.jvm.internal.FunctionReferenceImpl

private class ProfileLogoutReference(
    viewModel: KrilihViewModel,
) : FunctionReferenceImpl(
    0,
    viewModel,
    KrilihViewModel::class.java,
    "logout",
    "logout()V",
    0,
), () -> Any? {
    /**
     * Calls logout on the receiver bound at construction.
     */
    override fun invoke() {
        (receiver as KrilihViewModel).logout()
    }
}
