/*
 * Draws one saved link as a ServerCard row: shared state maps supply its ping result and loading
 * flag, and the card gets select, delete and ping callbacks bound to that link.
 */
package com.example.vlessvpn.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.vlessvpn.MainViewModel
import com.example.vlessvpn.ui.components.ServerCard
import com.example.vlessvpn.utils.FormatterUtils

// Lazy-list item that renders a server card for one saved link.
class ServerItemContent(
    private val items: List<String>,
    private val viewModel: MainViewModel,
    private val activity: Activity?,
    private val pingResults: State<Map<String, Long?>>,
    private val pingLoading: State<Map<String, Boolean>>,
    private val vlessLink: State<String>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val link = items[index]
        // Reading .value during composition makes this row recompose when the map changes; a link
        // with no entry gets a null ping and counts as not loading.
        val ping = pingResults.value[link]
        val isPingLoading = pingLoading.value[link] ?: false
        val label = FormatterUtils.getDisplayLabel(link)
        val isActive = link.trim() == vlessLink.value.trim()

        // remember keeps the same callback objects across recompositions and rebuilds them only
        // when their keys change.
        val onSelect = remember(viewModel, link, activity) { SelectAndConnectAction(viewModel, link, activity) }
        val onDelete = remember(viewModel, link) { DeleteHistoryEntryAction(viewModel, link) }
        val onPing = remember(viewModel, link) { CheckServerPingAction(viewModel, link) }

        ServerCard(
            label,
            link,
            isActive,
            ping,
            isPingLoading,
            onSelect,
            onDelete,
            onPing
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
