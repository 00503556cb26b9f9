// Stand-in for the native VLESS proxy core, which runs on a phone and can't be had here:
// it only records the link it was started with and that it stopped.
package vlesscore

import android.os.ParcelFileDescriptor

object VlessCore {
    var link: String? = null
    var running = false

    fun start(tunnel: ParcelFileDescriptor, link: String) {
        this.link = link
        running = true
    }

    fun stop() {
        running = false
    }
}
