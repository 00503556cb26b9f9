package com.example.vlessvpn

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.util.Base64
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.vlessvpn.utils.FormatterUtils
import com.google.zxing.client.android.Intents
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowVpnService
import vlesscore.VlessCore

@RunWith(AndroidJUnit4::class)
class DashboardTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences(MainViewModel.PREFS, Context.MODE_PRIVATE)
    private val clipboard get() = context.getSystemService(ClipboardManager::class.java)!!
    private val loopback = InetAddress.getLoopbackAddress()
    private var server: HttpServer? = null
    private lateinit var activity: MainActivity

    private fun start(vararg savedLinks: String) {
        // AndroidViewModelFactory keeps an Application in a static, and Robolectric makes one per test
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        prefs.edit().putString(MainViewModel.KEY_SAVED, savedLinks.joinToString("\n")).commit()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    @After
    fun stopServer() {
        server?.stop(0)
    }

    /** Serves body() over HTTP on the loopback address. */
    private fun serve(body: () -> String): String {
        server = HttpServer.create(InetSocketAddress(loopback, 0), 0).apply {
            createContext("/") { exchange -> exchange.sendResponseHeaders(200, 0); exchange.responseBody.use { it.write(body().toByteArray()) } }
            start()
        }
        return "http://127.0.0.1:${server!!.address.port}/"
    }

    private val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    /** Background work resumes on the main looper, which Robolectric runs only when asked. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun tapIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    private fun link(port: Int, name: String) = "vless://id@127.0.0.1:$port?type=tcp#$name"

    private fun closedPort() = ServerSocket(0, 1, loopback).use { it.localPort }

    @Test
    fun startShowsThreeTabsAndEmptyLists() {
        start()
        listOf("Серверы", "Внешние", "Список серверов пуст").forEach { compose.onNodeWithText(it).assertExists() }
        tap("Логи")
        compose.onNodeWithText("Логи отсутствуют").assertExists()
        compose.onNodeWithText("Скопировать").assertIsNotEnabled()
    }

    @Test
    fun tappingSavedCardSelectsAndConnectsOnceGranted() {
        val alpha = link(1, "Alpha")
        start(alpha)
        tap("Alpha").assertIsSelected()
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainViewModel.VPN_REQUEST, permission.requestCode)

        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        val started = shadowOf(activity).nextStartedService
        val service = Robolectric.buildService(VlessVpnService::class.java, started).create().startCommand(0, 1)
        assertEquals(alpha, VlessCore.link)
        service.destroy()
        assertFalse(VlessCore.running)
    }

    @Test
    fun deleteRemovesAndSaves() {
        start(link(1, "Alpha"))
        tapIcon("Удалить")
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        assertEquals("", prefs.getString(MainViewModel.KEY_SAVED, null))
    }

    @Test
    fun pingOfOneOrAllShowsMillisecondsOrDash() {
        ServerSocket(0, 1, loopback).use { open ->
            start(link(open.localPort, "Up"), link(closedPort(), "Down"))
            compose.onNode(hasText("—") and hasAnyAncestor(hasText("Up"))).performClick()
            waitFor { viewModel.pingResults.value.size == 1 }
            compose.onNode(hasText(" мс", substring = true) and hasAnyAncestor(hasText("Up"))).assertExists()
            tapIcon("Проверить все пинги")
            waitFor { viewModel.pingResults.value.size == 2 }
            compose.onNode(hasText("—") and hasAnyAncestor(hasText("Down"))).assertExists()
        }
    }

    @Test
    fun displayLabelPrefersNameThenHostPortThenLink() {
        assertEquals("My server", FormatterUtils.getDisplayLabel("vless://id@example.org:443#My%20server"))
        assertEquals("example.org:443", FormatterUtils.getDisplayLabel("vless://id@example.org:443?security=tls"))
        assertEquals("not a link", FormatterUtils.getDisplayLabel("not a link"))
    }

    @Test
    fun pasteSelectsLinkAndLogsOtherText() {
        start()
        clipboard.setPrimaryClip(ClipData.newPlainText("", " ${link(1, "Pasted")}\n"))
        tapIcon("Вставить из буфера")
        tap("Pasted").assertIsSelected()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"))
        tapIcon("Вставить из буфера")
        assertEquals(listOf(link(1, "Pasted")), viewModel.savedLinks.value)
        tap("Логи")
        compose.onNodeWithText("В буфере нет vless-ссылки").assertExists()
    }

    @Test
    fun scannedLinkIsSelected() {
        start()
        tapIcon("Сканировать QR-код")
        val scan = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, link(1, "Scanned")))
        compose.onNodeWithText("Scanned").assertIsSelected()
    }

    @Test
    fun importFillsExternalTabRefreshReplacesItAndTapConnects() {
        ServerSocket(0, 1, loopback).use { a ->
            ServerSocket(0, 1, loopback).use { b ->
                var body = "${link(a.localPort, "A")}\n${link(closedPort(), "Dead")}\n"
                val url = serve { body }
                start()
                tapIcon("Импорт подписки")
                tap("Импорт")
                tapIcon("Импорт подписки")
                compose.onNode(hasSetTextAction()).performTextInput(url)
                tap("Импорт")
                tap("Внешние")
                waitFor { viewModel.externalServers.value.isNotEmpty() }
                compose.onNodeWithText("A").assertExists()
                compose.onNodeWithText("Dead").assertDoesNotExist()

                body = Base64.encodeToString("${link(b.localPort, "B")}\n".toByteArray(), Base64.DEFAULT)
                tapIcon("Обновить списки")
                waitFor { compose.onAllNodes(hasText("B")).fetchSemanticsNodes().isNotEmpty() }
                compose.onNodeWithText("A").assertDoesNotExist()
                tap("B").assertIsSelected()
                assertEquals(MainViewModel.VPN_REQUEST, shadowOf(activity).nextStartedActivityForResult.requestCode)
                tap("Логи")
                compose.onNodeWithText("Пустой URL подписки").assertExists()
            }
        }
    }

    @Test
    fun logsAreCopiedAndShared() {
        start()
        tapIcon("Вставить из буфера")
        tap("Логи")
        tap("Скопировать")
        assertEquals("В буфере нет vless-ссылки", clipboard.primaryClip!!.getItemAt(0).text)
        tap("Поделиться")
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("В буфере нет vless-ссылки", chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun newerVersionOffersDownloadAndSameVersionDoesNot() {
        var version = "2.0"
        prefs.edit().putString(MainViewModel.KEY_UPDATE_URL, serve { """{"version": "$version", "url": "http://127.0.0.1/app.apk"}""" }).commit()
        start()
        waitFor { compose.onAllNodes(hasText("2.0")).fetchSemanticsNodes().isNotEmpty() }
        tap("Скачать")
        assertEquals("http://127.0.0.1/app.apk", shadowOf(activity).nextStartedActivity.dataString)
        compose.onNodeWithText("Доступно обновление").assertDoesNotExist()

        version = "1.0"
        start()
        waitFor { "Последняя версия: 1.0" in viewModel.logs.value }
        compose.onNodeWithText("Доступно обновление").assertDoesNotExist()
    }

    @Test
    fun settingsOpensVpnSettings() {
        start()
        tapIcon("Настройки")
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
