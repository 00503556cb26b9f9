/*
 * Label for a link: its non-blank decoded fragment, else host:port, else the link itself.
 */
package com.example.vlessvpn.utils

import android.net.Uri

object FormatterUtils {
    fun getDisplayLabel(link: String): String {
        val uri = Uri.parse(link)
        uri.fragment?.takeIf { it.isNotBlank() }?.let { return it }
        return uri.host?.let { "$it:${uri.port}" } ?: link
    }
}
