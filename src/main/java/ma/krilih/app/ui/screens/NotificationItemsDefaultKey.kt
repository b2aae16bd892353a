package ma.krilih.app.ui.screens

// Default per-item lambda for the notification list: yields null for every item
object NotificationItemsDefaultKey : (Any?) -> Void? {
    /**
     * Returning null for every item leaves each item without a custom key.
     */
    override fun invoke(item: Any?): Void? {
        return null
    }
}
