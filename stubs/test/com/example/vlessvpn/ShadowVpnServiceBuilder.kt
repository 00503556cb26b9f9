// Robolectric shadow of VpnService.Builder: the tunnel device is the phone's, so establish()
// hands back one end of a pipe where Robolectric would return null.
package com.example.vlessvpn

import android.net.VpnService
import android.os.ParcelFileDescriptor
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(VpnService.Builder::class)
class ShadowVpnServiceBuilder {
    @Implementation
    fun establish(): ParcelFileDescriptor = ParcelFileDescriptor.createPipe()[0]
}
