package com.example.vlessvpn.ui.screens

// Default per-item function that always yields null.
object NullItemContentType : (Any?) -> Any? {
    /**
     * Returning null for every item gives all items the same content type.
     */
    override fun invoke(item: Any?): Any? = null
}
