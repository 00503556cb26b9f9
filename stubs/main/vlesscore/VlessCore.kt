// Stand-in for the native VLESS proxy core, which runs on a phone and can't be had here:
// it only records what it was started with and that it stopped.
package vlesscore

import android.os.ParcelFileDescriptor

object VlessCore {
    var tunnel: ParcelFileDescriptor? = null
        private set
    var link: String? = null
        private set
    var running = false
        private set

    fun start(tunnel: ParcelFileDescriptor, link: String) {
        this.tunnel = tunnel
        this.link = link
        running = true
    }

    fun stop() {
        running = false
    }
}
