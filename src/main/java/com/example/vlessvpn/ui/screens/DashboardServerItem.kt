/*
 * Renders one lazy-list row: the pair at the given index becomes a ServerCard, flagged active when
 * its link matches the current link state, followed by an 8 dp gap.
 */
package com.example.vlessvpn.ui.screens

import android.app.Activity
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.vlessvpn.MainViewModel
import com.example.vlessvpn.ui.components.ServerCard
import com.example.vlessvpn.utils.FormatterUtils

internal class DashboardServerItem(
    private val items: List<Pair<String, Long>>,
    private val viewModel: MainViewModel,
    private val activity: Activity,
    private val vlessLink: State<String>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items, or this indexing throws.
        val (link, ping) = items[index]
        val label = FormatterUtils.getDisplayLabel(link)
        // Trimming both sides lets a link with stray spaces still match, and reading
        // vlessLink.value here recomposes the row when that state changes.
        val isActive = link.trim() == vlessLink.value.trim()

        ServerCard(
            label,
            link,
            isActive,
            ping,
            isPingLoading = false,
            { connectServer(viewModel, link, activity) },
            null,
            { selectServer(viewModel, link) }
        )
        Spacer(modifier = Modifier.height(8.dp))
    }
}
