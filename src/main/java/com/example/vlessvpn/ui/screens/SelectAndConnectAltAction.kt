package com.example.vlessvpn.ui.screens

import android.app.Activity
import com.example.vlessvpn.MainViewModel

// Selects the config and connects only when an activity is available.
class SelectAndConnectAltAction(
    private val viewModel: MainViewModel,
    private val item: String,
    private val activity: Activity?
) : () -> Unit {
    override fun invoke() {
        // Selection runs even when activity is null; connecting needs a non-null activity.
        viewModel.selectConfig(item)
        activity?.let { viewModel.connect(it) }
    }
}
