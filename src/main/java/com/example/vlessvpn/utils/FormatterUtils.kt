package com.example.vlessvpn.utils

import android.net.Uri

object FormatterUtils {
    /** The link's #name, URL-decoded; else host:port; else the link itself. */
    fun getDisplayLabel(link: String): String {
        val uri = Uri.parse(link)
        uri.fragment?.takeIf { it.isNotBlank() }?.let { return it }
        return uri.host?.let { "$it:${uri.port}" } ?: link
    }
}
