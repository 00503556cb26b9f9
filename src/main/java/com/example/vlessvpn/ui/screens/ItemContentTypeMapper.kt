package com.example.vlessvpn.ui.screens

// Maps a list index to the content type of the item at that index.
class ItemContentTypeMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Throws IndexOutOfBoundsException if i is outside the items list.
        return contentType(items[i])
    }
}
