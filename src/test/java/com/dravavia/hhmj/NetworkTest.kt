/*
 * Tests of the network layer through ConfigData.fetchData and NetworkManager.sendRequest against
 * Env's server. They cover parsing, server codes other than 200, plain-text answers, refusal of
 * duplicate requests, retries with back-off, and replay of a request made offline. Requests run on
 * a Dispatchers.IO scope. Each Rec stores the result or error in volatile fields that the test
 * thread polls through Env.waitFor. Env.server.failNext makes only the next request to a path
 * fail, which is how the error codes are produced.
 */
package com.dravavia.hhmj

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.TextView
import app.dialog.ErrorDialog
import app.dialog.NetworkMonitor
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import com.cl.sdk.R
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import util.SpHelper
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    /**
     * All fetches in this class run on this IO scope, off the test thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val configPath = "/api/open/baseConfig/getBaseConfig"

    /** Records what reaches the caller; [onOk] runs inside onSuccess. */
    class Rec<T>(val onOk: () -> Unit = {}) : NetworkCallback<T> {
        // Volatile because the callback writes from an IO thread while the test thread polls.
        @Volatile var ok: T? = null
        @Volatile var err: Throwable? = null
        // onOk runs after ok is set, so a test can block inside the callback and keep the request
        // in flight.
        override fun onSuccess(result: T) { ok = result; onOk() }
        override fun onFailure(error: Throwable) { err = error }
    }

    /**
     * Returns the same Rec it was given, so the caller can poll it or pass in a Rec with its own
     * onOk.
     */
    private fun fetch(key: String, rec: Rec<ConfigData> = Rec()): Rec<ConfigData> {
        ConfigData.fetchData(scope, key, rec)
        return rec
    }

    /**
     * Waits up to timeoutMs (15 s by default) for onFailure and returns the error's message.
     */
    private fun failure(rec: Rec<*>, timeoutMs: Long = 15_000): String? {
        Env.waitFor("onFailure", timeoutMs) { rec.err != null }
        return rec.err!!.message
    }

    @Test
    fun configFetchReachesTheServerAndComesBackParsed() {
        Env.server.setConfig("tnet_key", "v42", "网络")
        val rec = fetch("tnet_key")
        // Waits for either outcome, so a failed fetch ends the wait early and then fails at the !!
        // below.
        Env.waitFor("config") { rec.ok != null || rec.err != null }
        val data = rec.ok!!.result
        assertEquals(listOf("tnet_key", "v42", "网络"), listOf(data.configKey, data.configValue, data.name))
        val sent = Env.requests(configPath).single().params
        assertEquals("tnet_key", sent["configKey"])
        assertEquals("127.0.0.1", sent["publicIP"])
    }

    @Test
    fun serverCodesOtherThan200() {
        // 401: the "cl_sdk" prefs are cleared and the logout listeners hear it
        val sp = SpHelper.getInstance("cl_sdk")
        // Stores a value so that clearing the prefs can be seen.
        sp.put("tnet", "x")
        var loggedOut = false
        NetworkManager.addListener(object : NetworkManager.NetworkListener {
            override fun onLogout() { loggedOut = true }
        })
        Env.server.failNext(configPath, 401, "登录已失效")
        // The caller gets the layer's own expired-session message, not the server's message.
        assertEquals("授权过期需要重新登录", failure(fetch("k401")))
        assertTrue(loggedOut)
        assertEquals("", sp.getString("tnet"))

        // 600023: the server's msg in the ErrorDialog over the top activity
        Env.launchMain()
        Env.server.failNext(configPath, 600023, "账号异常，请联系客服")
        // The callback is not checked here; only the dialog and its text are.
        fetch("k600023")
        Env.waitFor("ErrorDialog") { Env.dialog() is ErrorDialog && Env.dialog()!!.isShowing }
        assertEquals("账号异常，请联系客服",
            Env.dialog()!!.findViewById<TextView>(R.id.tv_content).text.toString())

        // any other code: onFailure with the server's msg
        Env.server.failNext(configPath, 500123, "服务繁忙")
        assertEquals("服务繁忙", failure(fetch("kother")))
    }

    @Test
    fun nonJsonAnswerIsHandedOverAsString() {
        // A GET to an outside URL whose answer is plain text, not JSON.
        val config = RequestConfig.RequestBuilder().url("https://api.ipify.org")
            .method(HttpMethod.GET).enabled(false).build()
        val rec = Rec<String>()
        // Asking for String::class.java makes the layer hand over the body as it is, without JSON
        // parsing.
        NetworkManager.sendRequest(scope, config, rec, String::class.java)
        Env.waitFor("text answer") { rec.ok != null || rec.err != null }
        assertEquals("127.0.0.1", rec.ok)
    }

    @Test
    fun secondIdenticalRequestWhileTheFirstIsInFlightIsRefused() {
        val inCallback = CountDownLatch(1)
        val release = CountDownLatch(1)
        Env.server.setConfig("dup", "1")
        // The first callback signals that it has started and then blocks for up to 5 s on release,
        // which keeps the first request in flight.
        val first = fetch("dup", Rec { inCallback.countDown(); release.await(5, TimeUnit.SECONDS) })
        assertTrue(inCallback.await(10, TimeUnit.SECONDS))
        // The same key is sent while the first request is unfinished, so it is refused locally.
        assertEquals("重复请求已取消", failure(fetch("dup")))
        release.countDown()
        assertEquals("1", first.ok!!.result.configValue)
        // Only one request reached the server, so the refused duplicate was never sent.
        assertEquals(1, Env.requests(configPath).size)

        // issued together: the second is refused while the first looks up its IP (none is cached)
        NetworkManager::class.java.getDeclaredField("publicIp").apply { isAccessible = true }.set(null, null)
        Env.server.setConfig("dup2", "2")
        // Both fetches are issued back to back with the same key.
        val (a, b) = fetch("dup2") to fetch("dup2")
        Env.waitFor("both answers") { (a.ok ?: a.err) != null && (b.ok ?: b.err) != null }
        // Exactly one of the two is refused, whichever of them comes second.
        assertEquals(listOf("重复请求已取消"), listOfNotNull(a.err?.message, b.err?.message))
        // Two requests in total: one from the first part and one from this pair.
        assertEquals(2, Env.requests(configPath).size)
    }

    @Test
    fun unreachableServerIsRetriedWithBackOffThenFails() {
        // Binds port 0 to get a free port and closes the socket at once, so nothing listens there.
        val port = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        System.setProperty("cl.server", "http://127.0.0.1:$port")
        val t0 = System.currentTimeMillis()
        // 20 s is allowed because all attempts and the back-off delays have to fit in the wait.
        assertEquals("请求超时，请检查网络", failure(fetch("down"), 20_000))
        // three attempts: back-off of 1 s and 2 s (plus jitter) between them
        assertTrue(System.currentTimeMillis() - t0 >= 3000)
    }

    @Test
    fun requestMadeOfflineIsReplayedWhenTheNetworkComesBack() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val online = cm.activeNetworkInfo
        // Sets a disconnected Wi-Fi network as the active one, so the device looks offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        Env.server.setConfig("offline_key", "later")
        val rec = fetch("offline_key")
        // The request is refused before sending, as the empty request log below confirms.
        assertEquals("网络不可用，请检查网络连接", failure(rec))
        assertTrue(Env.requests(configPath).isEmpty())

        shadowOf(cm).setActiveNetworkInfo(online)
        // the system reports the network through the callback NetworkMonitor registered (with this
        // test's Application, or an earlier one's when NetworkMonitor was set up by an earlier test)
        val registered = shadowOf(cm).networkCallbacks.firstOrNull()
            ?: NetworkMonitor::class.java.getDeclaredField("callback").apply { isAccessible = true }
                .get(NetworkMonitor) as ConnectivityManager.NetworkCallback
        // Calls onAvailable directly, as the system would. The queued request is then replayed and
        // its answer reaches the original Rec.
        registered.onAvailable(ShadowNetwork.newInstance(1))
        Env.waitFor("replayed request") { rec.ok != null }
        assertEquals("later", rec.ok!!.result.configValue)
    }
}
