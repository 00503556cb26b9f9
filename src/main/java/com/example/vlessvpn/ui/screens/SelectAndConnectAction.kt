package com.example.vlessvpn.ui.screens

import android.app.Activity
import com.example.vlessvpn.MainViewModel

// Selects the config and connects only when an activity is available.
class SelectAndConnectAction(
    private val viewModel: MainViewModel,
    private val item: String,
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        viewModel.selectConfig(item)
        // Selection happens first, so with a null activity the config is still selected but no
        // connection is started.
        activity?.let { viewModel.connect(it) }
    }
}
