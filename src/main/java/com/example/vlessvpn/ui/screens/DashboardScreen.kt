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
import com.example.vlessvpn.ui.screens.`ComposableSingletons$DashboardScreenKt` as Singletons
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

internal fun connectServer(viewModel: MainViewModel, link: String, activity: Activity) =
    SelectAndConnectAction(viewModel, link, activity).invoke()

internal fun selectServer(viewModel: MainViewModel, link: String) = viewModel.selectConfig(link)

@Composable
fun DashboardScreen(viewModel: MainViewModel, activity: Activity) {
    val vlessLink = viewModel.vlessLink.collectAsState()
    val pingResults = viewModel.pingResults.collectAsState()
    val pingLoading = viewModel.pingLoading.collectAsState()
    val savedLinks by viewModel.savedLinks.collectAsState()
    val externalServers by viewModel.externalServers.collectAsState()
    val logs by viewModel.logs.collectAsState()
    val update by viewModel.update.collectAsState()
    val clipboard = LocalClipboardManager.current
    val scanner = rememberLauncherForActivityResult(ScanContract()) { viewModel.addFromText(it.contents) }
    var tab by remember { mutableStateOf(0) }
    var importing by remember { mutableStateOf(false) }
    var subscriptionUrl by remember { mutableStateOf("") }
    val logText = logs.joinToString("\n")

    Column(Modifier.padding(16.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            Button(onClick = { viewModel.addFromText(clipboard.getText()?.text) }, content = Singletons.`lambda$_1177111911`)
            Button(onClick = { scanner.launch(ScanOptions()) }, content = Singletons.`lambda$_1229910334`)
            Spacer(Modifier.weight(1f))
            IconButton(onClick = { activity.startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) }, content = Singletons.`lambda$_1934416413`)
        }
        val tabs = listOf(Singletons.`lambda$_69641767`, Singletons.`lambda$1479204176`, Singletons.`lambda$22791121`)
        TabRow(selectedTabIndex = tab) {
            tabs.forEachIndexed { index, label -> Tab(selected = tab == index, onClick = { tab = index }, text = label) }
        }
        LazyColumn {
            when (tab) {
                0 -> {
                    item {
                        Row {
                            IconButton(onClick = { savedLinks.forEach(viewModel::checkServerPing) }, content = Singletons.`lambda$1822382412`)
                            IconButton(onClick = { importing = true }, content = Singletons.`lambda$1414302197`)
                        }
                    }
                    if (savedLinks.isEmpty()) item(content = Singletons.`lambda$668010295`)
                    val serverItem = ServerItemContent(savedLinks, viewModel, activity, pingResults, pingLoading, vlessLink)
                    items(savedLinks.size, contentType = ItemContentTypeMapper(NullItemContentType, savedLinks)) { serverItem(this, it) }
                }
                1 -> {
                    item { IconButton(onClick = { viewModel.refreshSubscriptions() }, content = Singletons.`lambda$_410431321`) }
                    val externalItem = DashboardServerItem(externalServers, viewModel, activity, vlessLink)
                    items(externalServers.size, contentType = ItemContentTypeMapper(NullItemContentType, externalServers)) { externalItem(this, it) }
                }
                else -> {
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button({ clipboard.setText(AnnotatedString(logText)) }, enabled = logs.isNotEmpty(), content = Singletons.`lambda$219801892`)
                            val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, logText)
                            Button({ activity.startActivity(Intent.createChooser(send, null)) }, enabled = logs.isNotEmpty(), content = Singletons.`lambda$1697387469`)
                        }
                    }
                    if (logs.isEmpty()) item(content = Singletons.`lambda$1372981582`)
                    val logItem = MonospaceItemContent(logs)
                    items(logs.size, contentType = ItemContentTypeMapper(NullItemContentType, logs)) { logItem(this, it) }
                }
            }
        }
    }

    if (importing) {
        AlertDialog(
            onDismissRequest = { importing = false },
            title = Singletons.`lambda$_2110437292`,
            text = { OutlinedTextField(subscriptionUrl, { subscriptionUrl = it }, label = Singletons.`lambda$_1635000923`) },
            confirmButton = {
                TextButton(onClick = { viewModel.importSubscription(subscriptionUrl); importing = false }, content = Singletons.`lambda$485449024`)
            },
            dismissButton = { TextButton(onClick = { importing = false }, content = Singletons.`lambda$_74625521`) }
        )
    }
    update?.let { (version, url) ->
        AlertDialog(
            onDismissRequest = viewModel::dismissUpdate,
            title = Singletons.`lambda$_1666368853`,
            text = { Text(version) },
            confirmButton = {
                TextButton({ activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))); viewModel.dismissUpdate() }, content = Singletons.`lambda$1652529815`)
            },
            dismissButton = { TextButton(onClick = viewModel::dismissUpdate, content = Singletons.`lambda$1714516774`) }
        )
    }
}
