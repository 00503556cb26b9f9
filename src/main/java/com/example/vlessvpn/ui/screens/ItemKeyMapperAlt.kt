package com.example.vlessvpn.ui.screens

// Maps a list index to the key of the item at that index.
class ItemKeyMapperAlt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? {
        // Throws IndexOutOfBoundsException if i is outside the items list.
        return key(items[i])
    }
}
