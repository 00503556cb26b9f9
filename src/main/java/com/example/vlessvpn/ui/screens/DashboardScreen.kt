/*
 * Renders the whole dashboard from the view model's flows. A top row pastes a link from the
 * clipboard, scans one from a QR code or opens the system VPN settings. Three tabs (saved servers,
 * subscription servers, logs) share one lazy list, and two dialogs handle importing a subscription
 * URL and offering an update. Every action goes to the view model; only the tab, the import
 * dialog's visibility and the typed URL are local state. Pasted and scanned text both pass through
 * addFromText, so anything that isn't a link is only logged.
 */
package com.example.vlessvpn.ui.screens

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import com.example.vlessvpn.MainViewModel
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

internal fun connectServer(viewModel: MainViewModel, link: String, activity: Activity) =
    SelectAndConnectAction(viewModel, link, activity).invoke()

internal fun selectServer(viewModel: MainViewModel, link: String) = viewModel.selectConfig(link)

@Composable
fun DashboardScreen(viewModel: MainViewModel, activity: Activity) {
    // These three are kept as State objects rather than values and are passed whole to the server
    // rows, so their current values are read wherever the rows read them.
    val vlessLink = viewModel.vlessLink.collectAsState()
    val pingResults = viewModel.pingResults.collectAsState()
    val pingLoading = viewModel.pingLoading.collectAsState()
    val savedLinks by viewModel.savedLinks.collectAsState()
    val externalServers by viewModel.externalServers.collectAsState()
    val logs by viewModel.logs.collectAsState()
    val update by viewModel.update.collectAsState()
    val clipboard = LocalClipboardManager.current
    // contents is null when the scan is cancelled, and addFromText then only logs.
    val scanner = rememberLauncherForActivityResult(ScanContract()) { viewModel.addFromText(it.contents) }
    // 0 shows the saved servers, 1 the subscription servers, and any other value the logs.
    var tab by remember { mutableStateOf(0) }
    var importing by remember { mutableStateOf(false) }
    var subscriptionUrl by remember { mutableStateOf("") }
    // Joined on each recomposition and shared by the copy and share buttons.
    val logText = logs.joinToString("\n")

    Column(Modifier.padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.addFromText(clipboard.getText()?.text) }, content = DashboardSingletons.pasteIcon)
            Button(onClick = { scanner.launch(ScanOptions()) }, content = DashboardSingletons.qrCodeIcon)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { activity.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }, content = DashboardSingletons.settingsIcon)
        }
        val tabs = listOf(DashboardSingletons.serversTab, DashboardSingletons.externalTab, DashboardSingletons.logsTab)
        TabRow(selectedTabIndex = tab) {
            tabs.forEachIndexed { index, label -> Tab(selected = tab == index, onClick = { tab = index }, text = label) }
        }
        LazyColumn {
            when (tab) {
                0 -> {
                    item {
                        Row {
                            // Pings only the saved links, each in its own coroutine.
                            IconButton(onClick = { savedLinks.forEach(viewModel::checkServerPing) }, content = DashboardSingletons.pingAllIcon)
                            IconButton(onClick = { importing = true }, content = DashboardSingletons.importIcon)
                        }
                    }
                    // The empty-list item comes after the header row, and items(0) below then adds
                    // nothing.
                    if (savedLinks.isEmpty()) item(content = DashboardSingletons.emptyServers)
                    val serverItem = ServerItemContent(savedLinks, viewModel, activity, pingResults, pingLoading, vlessLink)
                    // Each row is built by serverItem from its index into savedLinks, with content
                    // types from ItemContentTypeMapper over the same list.
                    items(savedLinks.size, contentType = ItemContentTypeMapper(NullItemContentType, savedLinks)) { serverItem(this, it) }
                }
                1 -> {
                    // Refresh reloads every stored subscription and replaces this tab's list.
                    item { IconButton(onClick = { viewModel.refreshSubscriptions() }, content = DashboardSingletons.refreshIcon) }
                    val externalItem = DashboardServerItem(externalServers, viewModel, activity, vlessLink)
                    items(externalServers.size, contentType = ItemContentTypeMapper(NullItemContentType, externalServers)) { externalItem(this, it) }
                }
                else -> {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // Both buttons are disabled while there are no logs.
                            Button({ clipboard.setText(AnnotatedString(logText)) }, enabled = logs.isNotEmpty(), content = DashboardSingletons.copyLabel)
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, logText)
                            // The chooser wraps the plain-text send intent, so the log text
                            // reaches whichever app the user picks.
                            Button({ activity.startActivity(Intent.createChooser(send, null)) }, enabled = logs.isNotEmpty(), content = DashboardSingletons.shareLabel)
                        }
                    }
                    if (logs.isEmpty()) item(content = DashboardSingletons.emptyLogs)
                    val logItem = MonospaceItemContent(logs)
                    items(logs.size, contentType = ItemContentTypeMapper(NullItemContentType, logs)) { logItem(this, it) }
                }
            }
        }
    }

    // The typed URL is kept after the dialog closes, so reopening it shows the last entry.
    if (importing) {
        AlertDialog(
            onDismissRequest = { importing = false },
            title = DashboardSingletons.importTitle,
            text = { OutlinedTextField(subscriptionUrl, { subscriptionUrl = it }, label = DashboardSingletons.subscriptionUrlLabel) },
            confirmButton = {
                TextButton(onClick = { viewModel.importSubscription(subscriptionUrl); importing = false }, content = DashboardSingletons.importLabel)
            },
            dismissButton = { TextButton(onClick = { importing = false }, content = DashboardSingletons.cancelLabel) }
        )
    }
    // Shown while the view model holds a (version, url) pair; every way out clears it through
    // dismissUpdate.
    update?.let { (version, url) ->
        AlertDialog(
            onDismissRequest = viewModel::dismissUpdate,
            title = DashboardSingletons.updateTitle,
            text = { Text(version) },
            confirmButton = {
                TextButton({ activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))); viewModel.dismissUpdate() }, content = DashboardSingletons.downloadLabel)
            },
            dismissButton = { TextButton(onClick = viewModel::dismissUpdate, content = DashboardSingletons.laterLabel) }
        )
    }
}
