/*
 * Holds one item string and, when invoked, hands it to the view model's checkServerPing.
 */
package com.example.vlessvpn.ui.screens

import com.example.vlessvpn.MainViewModel

class CheckServerPingAltAction(
    private val viewModel: MainViewModel,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        viewModel.checkServerPing(item)
    }
}
