/*
 * Hosts the dashboard in a Material theme and completes the VPN permission round trip. When the
 * permission screen that connect() opened returns OK, connect() runs again on the view model the
 * screen already uses, and this time it starts the service.
 */
package com.example.vlessvpn

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.vlessvpn.ui.screens.DashboardScreen

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme { DashboardScreen(viewModel(), this) } }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MainViewModel.VPN_REQUEST && resultCode == RESULT_OK) {
            ViewModelProvider(this)[MainViewModel::class.java].connect(this)
        }
    }
}
