package ma.krilih.app.ui.screens

/**
 * Default content type for list items: none.
 */
object NullContentType : Function1<Any?, Nothing?> {
    /**
     * Every item gets the same null type, so no items are told apart by type.
     */
    override fun invoke(item: Any?) = null
}
