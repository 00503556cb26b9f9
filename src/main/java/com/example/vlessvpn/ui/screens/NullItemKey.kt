package com.example.vlessvpn.ui.screens

// Default per-item function that always yields null.
/** Returns null for every item, whatever is passed. */
object NullItemKey : (Any?) -> Any? {
    /**
     * Returning null for every item leaves keys to the list's defaults.
     */
    override fun invoke(item: Any?): Any? = null
}
