package com.example.vlessvpn

import android.app.Activity
import android.content.Context
import android.os.Looper
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.vlessvpn.utils.FormatterUtils
import java.net.InetAddress
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.After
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
    private lateinit var scenario: ActivityScenario<MainActivity>
    private lateinit var activity: MainActivity

    private fun start(vararg savedLinks: String) {
        // AndroidViewModelFactory keeps an Application in a static, and Robolectric makes one per test
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
        prefs.edit().putString(MainViewModel.KEY_SAVED, savedLinks.joinToString("\n")).commit()
        scenario = ActivityScenario.launch(MainActivity::class.java)
        scenario.onActivity { activity = it }
    }

    @After
    fun close() {
        if (::scenario.isInitialized) scenario.close()
    }

    private val viewModel get() = ViewModelProvider(activity)[MainViewModel::class.java]

    /** Background work resumes on the main looper, which Robolectric runs only when asked. */
    private fun waitFor(condition: () -> Boolean) = compose.waitUntil(5000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun link(port: Int, name: String) = "vless://id@127.0.0.1:$port?type=tcp#$name"

    @Test
    fun startShowsThreeTabsAndEmptyList() {
        start()
        listOf("Серверы", "Внешние", "Логи", "Список серверов пуст").forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun tappingSavedCardSelectsAndConnectsOnceGranted() {
        val alpha = link(1, "Alpha")
        start(alpha)
        compose.onNodeWithText("Alpha").performClick().assertIsSelected()
        val permission = shadowOf(activity).nextStartedActivityForResult
        assertEquals(MainViewModel.VPN_REQUEST, permission.requestCode)

        ShadowVpnService.setPrepareResult(null)
        shadowOf(activity).receiveResult(permission.intent, Activity.RESULT_OK, null)
        val started = shadowOf(activity).nextStartedService
        assertEquals(alpha, started.getStringExtra(VlessVpnService.EXTRA_LINK))
        val service = Robolectric.buildService(VlessVpnService::class.java, started).create().startCommand(0, 1)
        assertEquals(alpha, VlessCore.link)
        assertNotNull(VlessCore.tunnel)
        service.destroy()
        assertFalse(VlessCore.running)
    }

    @Test
    fun deleteRemovesAndSaves() {
        start(link(1, "Alpha"))
        compose.onNodeWithContentDescription("Удалить").performClick()
        compose.onNodeWithText("Alpha").assertDoesNotExist()
        assertEquals("", prefs.getString(MainViewModel.KEY_SAVED, null))
    }

    @Test
    fun pingShowsMillisecondsOrDash() {
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { open ->
            val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
            start(link(open.localPort, "Up"), link(closedPort, "Down"))
            compose.onNode(hasText("—") and hasAnyAncestor(hasText("Up"))).performClick()
            compose.onNode(hasText("—") and hasAnyAncestor(hasText("Down"))).performClick()
            waitFor { viewModel.pingResults.value.size == 2 }
            compose.onNode(hasText(" мс", substring = true) and hasAnyAncestor(hasText("Up"))).assertExists()
            compose.onNode(hasText("—") and hasAnyAncestor(hasText("Down"))).assertExists()
        }
    }

    @Test
    fun displayLabelPrefersNameThenHostPortThenLink() {
        assertEquals("My server", FormatterUtils.getDisplayLabel("vless://id@example.org:443#My%20server"))
        assertEquals("example.org:443", FormatterUtils.getDisplayLabel("vless://id@example.org:443?security=tls"))
        assertEquals("not a link", FormatterUtils.getDisplayLabel("not a link"))
    }
}
