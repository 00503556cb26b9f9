/*
 * Binds one item string to a no-argument callback that passes it to deleteConfigFromHistory.
 */
package com.example.vlessvpn.ui.screens

import com.example.vlessvpn.MainViewModel

class DeleteHistoryEntryAction(
    private val viewModel: MainViewModel,
    private val item: String
) : () -> Unit {
    override fun invoke() {
        viewModel.deleteConfigFromHistory(item)
    }
}
