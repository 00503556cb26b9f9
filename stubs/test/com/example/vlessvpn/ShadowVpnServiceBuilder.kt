// Robolectric shadow: the tunnel device is the phone's, so establish() returns a pipe's end, not null.
package com.example.vlessvpn

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    /**
     * Android returns null when the app is not prepared for VPN; this shadow never does.
     */
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
}
