/*
 * Binds one item string to a no-argument callback that passes it to checkServerPing.
 */
package com.example.vlessvpn.ui.screens

import com.example.vlessvpn.MainViewModel

class CheckServerPingAction(
    private val viewModel: MainViewModel,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        viewModel.checkServerPing(item)
    }
}
