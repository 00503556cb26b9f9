package com.example.vlessvpn

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log
import com.example.vlessvpn.utils.FormatterUtils
import java.net.InetAddress
import vlesscore.VlessCore

class VlessVpnService : VpnService() {
    private var tunnel: ParcelFileDescriptor? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A start without the link extra does nothing and asks not to be restarted.
        val link = intent?.getStringExtra(EXTRA_LINK) ?: return START_NOT_STICKY
        tunnel = Builder()
            .setSession(FormatterUtils.getDisplayLabel(link))
            .addAddress(InetAddress.getByName("10.10.0.2"), 32)
            .addRoute(InetAddress.getByName("0.0.0.0"), 0)
            .addDnsServer(InetAddress.getByName("1.1.1.1"))
            .establish()
        tunnel?.let { VlessCore.start(it, link) } ?: Log.e("VlessVpnService", "No VPN interface")
        return START_STICKY
    }

    override fun onDestroy() {
        VlessCore.stop()
        tunnel?.close()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_LINK = "link"
    }
}
