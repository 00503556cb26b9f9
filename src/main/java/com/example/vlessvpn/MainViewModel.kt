/*
 * Holds the dashboard's state in flows and keeps it in one private SharedPreferences file: the
 * selected link, the newline-joined saved list, the set of subscription URLs and an optional
 * update-check URL. Actions change the flows on the main thread. Pings and HTTP requests run in
 * viewModelScope on the IO dispatcher with a 5 s timeout, and each outcome is also appended to
 * logs.
 */
package com.example.vlessvpn

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.VpnService
import android.util.Base64
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.vlessvpn.utils.FormatterUtils.getDisplayLabel
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MainViewModel(application: Application) : AndroidViewModel(application) {
    private val prefs = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    val vlessLink = MutableStateFlow(prefs.getString(KEY_SELECTED, "").orEmpty())
    val savedLinks = MutableStateFlow(prefs.getString(KEY_SAVED, "").orEmpty().lines().filter { it.isNotBlank() })
    /**
     * Keyed by link. A null value means the last ping got no answer, while an absent key means the
     * link was never pinged.
     */
    val pingResults = MutableStateFlow(emptyMap<String, Long?>())
    val pingLoading = MutableStateFlow(emptyMap<String, Boolean>())
    val externalServers = MutableStateFlow(emptyList<Pair<String, Long>>())
    val logs = MutableStateFlow(emptyList<String>())

    /** The newer version and its download link while the update dialog shows. */
    val update = MutableStateFlow<Pair<String, String>?>(null)

    init {
        checkForUpdate()
    }

    private fun log(message: String) = logs.update { it + message }

    fun selectConfig(link: String) {
        vlessLink.value = link
        // Moves the link to the front without duplicating it: with [a, b, c], selecting b gives
        // [b, a, c], and a new link d gives [d, a, b, c].
        savedLinks.update { listOf(link) + (it - link) }
        saveLinks()
        log("Выбран ${getDisplayLabel(link)}")
    }

    fun deleteConfigFromHistory(link: String) {
        savedLinks.update { it - link }
        saveLinks()
        log("Удалён ${getDisplayLabel(link)}")
    }

    private fun saveLinks() {
        prefs.edit().putString(KEY_SELECTED, vlessLink.value).putString(KEY_SAVED, savedLinks.value.joinToString("\n")).apply()
    }

    fun addFromText(text: String?) {
        // A null clipboard or an empty scan result arrives here as an empty string. It fails the
        // case-sensitive prefix check and is only logged.
        val link = text.orEmpty().trim()
        if (link.startsWith(VLESS)) selectConfig(link) else log("Нет vless-ссылки")
    }

    fun checkServerPing(link: String) {
        // Set before the coroutine starts, so the spinner shows at once; when the ping ends, the
        // entry is set to false rather than removed.
        pingLoading.update { it + (link to true) }
        viewModelScope.launch {
            val ms = ping(link)
            pingResults.update { it + (link to ms) }
            pingLoading.update { it + (link to false) }
            log("Пинг ${getDisplayLabel(link)}: ${ms?.let { "$it мс" } ?: "нет ответа"}")
        }
    }

    /** TCP connect time to the link's host:port in milliseconds, or null. */
    private suspend fun ping(link: String): Long? = withContext(Dispatchers.IO) {
        // Any failure yields null. That includes a link without a host or port (Uri.port is then
        // -1, which InetSocketAddress rejects) and a refused or timed-out connect.
        runCatching {
            val uri = Uri.parse(link)
            val start = System.nanoTime()
            // The address is resolved after start is taken, so name lookup counts toward the time;
            // integer division truncates, e.g. 2_600_000 ns gives 2 ms.
            Socket().use { it.connect(InetSocketAddress(uri.host, uri.port), TIMEOUT_MS) }
            (System.nanoTime() - start) / 1_000_000
        }.getOrNull()
    }

    fun connect(activity: Activity) {
        val permission = VpnService.prepare(activity)
        if (permission != null) {
            // The result comes back to MainActivity.onActivityResult under VPN_REQUEST, which
            // calls connect() again.
            activity.startActivityForResult(permission, VPN_REQUEST)
            log("Запрос разрешения VPN")
        } else {
            activity.startService(Intent(activity, VlessVpnService::class.java).putExtra(VlessVpnService.EXTRA_LINK, vlessLink.value))
            log("Подключение: ${getDisplayLabel(vlessLink.value)}")
        }
    }

    fun importSubscription(url: String) {
        val trimmed = url.trim()
        if (trimmed.isEmpty()) return log("Пустой URL подписки")
        prefs.edit().putStringSet(KEY_SUBSCRIPTIONS, subscriptions() + trimmed).apply()
        // Only the new URL is loaded, so the external list holds its servers alone until
        // refreshSubscriptions() reloads every stored URL.
        loadSubscriptions(listOf(trimmed))
    }

    fun refreshSubscriptions() = loadSubscriptions(subscriptions())

    private fun subscriptions() = prefs.getStringSet(KEY_SUBSCRIPTIONS, null).orEmpty()

    /** Links of the subscriptions that answer a ping, fastest first, replace the external servers. */
    private fun loadSubscriptions(urls: Collection<String>) {
        viewModelScope.launch {
            val fetched = urls.mapNotNull { url ->
                runCatching {
                    val body = httpGet(url)
                    val text = if (VLESS in body) body else String(Base64.decode(body, Base64.DEFAULT))
                    text.lines().map { it.trim() }.filter { it.startsWith(VLESS) }
                }.onFailure { log("$url: $it") }.getOrNull()
            }
            // The old list stays only when every fetch failed. A fetch that succeeds with no links
            // still clears it.
            if (fetched.isEmpty()) return@launch
            // Links repeated across subscriptions are pinged once, and all pings run concurrently.
            // Unanswered links are dropped and the rest are sorted by time, e.g. A 12 ms, B 3 ms
            // and Dead with no answer give [B, A].
            val servers = fetched.flatten().distinct().map { async { it to ping(it) } }.awaitAll()
                .mapNotNull { (link, ms) -> ms?.let { link to it } }
                .sortedBy { it.second }
            externalServers.value = servers
            log("Серверов из подписок: ${servers.size}")
        }
    }

    private fun checkForUpdate() {
        val url = prefs.getString(KEY_UPDATE_URL, null) ?: return
        viewModelScope.launch {
            try {
                // Expects a JSON object with string fields version and url. Bad JSON, a missing
                // field or a network error is only logged.
                val latest = JSONObject(httpGet(url))
                val version = latest.getString("version")
                log("Последняя версия: $version")
                val app = getApplication<Application>()
                if (isNewer(version, app.packageManager.getPackageInfo(app.packageName, 0).versionName.orEmpty())) {
                    update.value = version to latest.getString("url")
                }
            } catch (e: Exception) {
                log("Обновление: $e")
            }
        }
    }

    fun dismissUpdate() {
        update.value = null
    }

    private suspend fun httpGet(url: String): String = withContext(Dispatchers.IO) {
        URL(url).openConnection().run {
            connectTimeout = TIMEOUT_MS
            readTimeout = TIMEOUT_MS
            getInputStream().bufferedReader().use { it.readText() }
        }
    }

    companion object {
        const val VPN_REQUEST = 1
        const val PREFS = "vlessvpn"
        const val KEY_UPDATE_URL = "update_url"
        private const val KEY_SELECTED = "selected"
        internal const val KEY_SAVED = "saved"
        private const val KEY_SUBSCRIPTIONS = "subscriptions"
        private const val VLESS = "vless://"
        private const val TIMEOUT_MS = 5000

        /**
         * Compares dot-separated parts left to right, padding the shorter list with zeros and
         * reading non-numeric parts as 0. For example, 2.0 against 1.9.5 gives differences [1, -9,
         * -5], so true; 1.0 against 1.0.0 gives all zeros, so false.
         */
        private fun isNewer(version: String, current: String): Boolean {
            val (a, b) = listOf(version, current).map { v -> v.split('.').map { it.toIntOrNull() ?: 0 } }
            val difference = (0 until maxOf(a.size, b.size)).map { a.getOrElse(it) { 0 } - b.getOrElse(it) { 0 } }
            return (difference.firstOrNull { it != 0 } ?: 0) > 0
        }
    }
}
