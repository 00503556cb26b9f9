/*
 * Robolectric UI tests that drive the real activity, view model and service through the Compose
 * semantics tree, finding nodes by text or content description. start() seeds the saved list and
 * launches a fresh activity, and serve() answers subscription and update requests locally.
 * Loopback ServerSockets act as reachable servers and closed ports as dead ones. waitFor() lets
 * background coroutines finish before a check.
 */
package com.example.vlessvpn

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.provider.Settings
import android.util.Base64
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
import com.example.vlessvpn.utils.FormatterUtils.getDisplayLabel
import com.google.zxing.client.android.Intents
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowVpnService
import vlesscore.VlessCore

@RunWith(RobolectricTestRunner::class)
class DashboardTest {
    /**
     * The rule launches nothing itself; the ActivityScenario in start() supplies the composition
     * it searches.
     */
    @get:Rule
    val compose = createEmptyComposeRule()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    private val prefs get() = context.getSharedPreferences(MainViewModel.PREFS, Context.MODE_PRIVATE)
    private val clipboard get() = context.getSystemService(ClipboardManager::class.java)!!
    private val loopback = InetAddress.getLoopbackAddress()
    private lateinit var activity: MainActivity

    private fun start(vararg savedLinks: String) {
        // AndroidViewModelFactory keeps an Application in a static, and Robolectric makes one per test
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        // commit() writes synchronously, so the view model reads this list when the activity
        // creates it.
        prefs.edit().putString(MainViewModel.KEY_SAVED, savedLinks.joinToString("\n")).commit()
        ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    /**
     * Binds loopback on a free port and answers every path with 200 and the current body(). The
     * lambda runs per request, so a test can change what later requests receive.
     */
    private fun serve(body: () -> String) = HttpServer.create(InetSocketAddress(loopback, 0), 0).run {
        createContext("/") { exchange -> exchange.sendResponseHeaders(200, 0); exchange.responseBody.use { it.write(body().toByteArray()) } }
        start()
        "http://127.0.0.1:${address.port}/"
    }

    /**
     * The same instance the screen uses, since both are scoped to the activity.
     */
    private val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    /**
     * Each poll runs pending main-looper tasks, so coroutine steps posted back to the main thread
     * execute before the check; gives up after 5 s.
     */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun tap(text: String) = compose.onNodeWithText(text).performClick()

    private fun tapIcon(description: String) = compose.onNodeWithContentDescription(description).performClick()

    private fun link(port: Int, name: String) = "vless://id@127.0.0.1:$port#$name"

    /**
     * Binds a free port and closes it at once, so a connect to it is expected to be refused.
     */
    private fun closedPort() = ServerSocket(0, 1, loopback).use { it.localPort }

    /**
     * Unlike onNodeWithText, this reports absence without failing and matches substrings.
     */
    private fun shown(text: String) = compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty()

    /** The start (README) */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun startShowsDashboard() {
        start()
        listOf("Серверы", "Внешние", "Логи", "Список серверов пуст").forEach { compose.onNodeWithText(it).assertExists() }
        // Draws the decor view into a bitmap and saves it to target/dashboard.png; the NATIVE
        // graphics mode makes the drawing actually render.
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/dashboard.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun tappingSavedCardSelectsAndConnectsOnceGranted() {
        val alpha = link(1, "Alpha")
        // Port 1 is never contacted here; only the link text matters.
        start(alpha)
        tap("Alpha").assertIsSelected()
        // By default prepare() still asks for permission, so the first connect opens the
        // permission screen.
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainViewModel.VPN_REQUEST, permission.requestCode)

        // Granting makes prepare() return null, so the connect() re-run from onActivityResult
        // starts the service.
        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        // The service is built from the intent the activity started, and its onStartCommand passes
        // the link to VlessCore.start.
        Robolectric.buildService(VlessVpnService::class.java, shadowOf(activity).nextStartedService).create().startCommand(0, 1)
        assertEquals(alpha, VlessCore.link)
    }

    @Test
    fun deleteRemovesAndSaves() {
        start(link(1, "Alpha"))
        tapIcon("Удалить")
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        // An empty list is stored as an empty string, not removed.
        assertEquals("", prefs.getString(MainViewModel.KEY_SAVED, null))
    }

    @Test
    fun pingOfOneOrAllShowsMillisecondsOrDash() {
        // Bound with backlog 1, so a connect succeeds without any accept().
        val open = ServerSocket(0, 1, loopback)
        start(link(open.localPort, "Up"), link(closedPort(), "Down"))
        compose.onNode(hasText("—") and hasAnyAncestor(hasText("Up"))).performClick()
        waitFor { shown(" мс") }
        tapIcon("Проверить все пинги")
        // The map holds both links only after both pings have finished, Down with a null result.
        waitFor { viewModel.pingResults.value.size == 2 }
        compose.onNode(hasText("—") and hasAnyAncestor(hasText("Down"))).assertExists()
    }

    @Test
    fun displayLabelPrefersNameThenHostPortThenLink() {
        assertEquals("My server", getDisplayLabel("vless://id@example.org:443#My%20server"))
        assertEquals("example.org:443", getDisplayLabel("vless://id@example.org:443?security=tls"))
        assertEquals("not a link", getDisplayLabel("not a link"))
    }

    @Test
    fun pasteSelectsLinkOrLogsOtherTextAndLogsAreCopiedAndShared() {
        start()
        // The leading space and trailing newline are trimmed before the prefix check.
        clipboard.setPrimaryClip(ClipData.newPlainText("", " ${link(1, "Pasted")}\n"))
        tapIcon("Вставить из буфера")
        compose.onNodeWithText("Pasted").assertIsSelected()
        clipboard.setPrimaryClip(ClipData.newPlainText("", "hello"))
        tapIcon("Вставить из буфера")
        tap("Логи")
        tap("Скопировать")
        val logs = "Выбран Pasted\nНет vless-ссылки"
        assertEquals(logs, clipboard.primaryClip!!.getItemAt(0).text)
        tap("Поделиться")
        val shared = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(logs, shared.getStringExtra(Intent.EXTRA_TEXT))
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
        // Two reachable servers: A for the first answer and B for the refreshed one.
        val (a, b) = List(2) { ServerSocket(0, 1, loopback) }
        var body = "${link(a.localPort, "A")}\n${link(closedPort(), "Dead")}\n"
        val url = serve { body }
        start()
        tapIcon("Импорт подписки")
        // Confirms with an empty field, which logs the message checked at the end.
        tap("Импорт")
        tapIcon("Импорт подписки")
        compose.onNode(hasSetTextAction()).performTextInput(url)
        tap("Импорт")
        tap("Внешние")
        waitFor { shown("A") }
        // The closed-port link got no ping answer, so it was dropped.
        compose.onNodeWithText("Dead").assertDoesNotExist()

        body = Base64.encodeToString("${link(b.localPort, "B")}\n".toByteArray(), Base64.DEFAULT)
        tapIcon("Обновить списки")
        waitFor { shown("B") }
        // The refresh replaced the list rather than adding to it.
        compose.onNodeWithText("A").assertDoesNotExist()
        tap("B").assertIsSelected()
        // Tapping a subscription server also starts the connect, which asks for VPN permission.
        assertEquals(MainViewModel.VPN_REQUEST, shadowOf(activity).nextStartedActivityForResult.requestCode)
        tap("Логи")
        compose.onNodeWithText("Пустой URL подписки").assertExists()
    }

    @Test
    fun newerVersionOffersDownloadAndSameVersionDoesNot() {
        var version = "2.0"
        val apk = "http://127.0.0.1/app.apk"
        // The server reads version on each request. The assertions need the app's versionName to
        // be at least 1.0 and below 2.0.
        prefs.edit().putString(MainViewModel.KEY_UPDATE_URL, serve { """{"version": "$version", "url": "$apk"}""" }).commit()
        start()
        waitFor { shown("2.0") }
        tap("Скачать")
        assertEquals(apk, shadowOf(activity).nextStartedActivity.dataString)
        compose.onNodeWithText("Доступно обновление").assertDoesNotExist()

        version = "1.0"
        // A new activity gets a new view model, whose init checks again.
        start()
        // Waits for the log line, since the dialog's absence alone can't show that the check has
        // finished.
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
