/*
 * Carries one text reason, which is empty when none is given.
 */
package ma.krilih.app.data.network

data class ActionReason(
    val motif: String = "",
)
