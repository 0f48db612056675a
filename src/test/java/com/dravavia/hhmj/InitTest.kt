/*
 * Robolectric tests of SDK init as the script drives it through AppInteractive.initialize. They
 * cover the init data handed to NativeAPI.sendAdConfig, server and parameter failures shown as
 * toasts, and the 24 h gap before permissions are asked again. They also cover token login, a 401
 * turning into NativeAPI.logoff(), and one game screen keeping a single logout and network
 * listener until it is destroyed. Each test edits the fresh server's data before launching.
 */
package com.dravavia.hhmj

import android.app.ActivityManager
import android.net.ConnectivityManager
import app.dialog.NetworkMonitor
import com.cl.sdk.ClSdk
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback
import com.cocos.game.AppInteractive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowToast
import util.SpHelper

@RunWith(RobolectricTestRunner::class)
class InitTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    private fun sp(name: String) = SpHelper.getInstance(name)

    @Test
    fun initializeHandsTheInitDataToTheScript() {
        // Sets showAdKey_0's screenWeight to 40, which the script must receive as ad_pop_ratio.
        Env.server.data.getAsJsonObject("init").getAsJsonObject("showAdKey_0").addProperty("screenWeight", "40")
        // Gives the shadow ActivityManager 4 GiB of total memory (4 shl 30 bytes) for the
        // memorySize check.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java))
            .setMemoryInfo(ActivityManager.MemoryInfo().apply { totalMem = 4L shl 30 })
        val main = Env.launchMain()
        val js = Env.initSdk(main)
        // The JSON is escaped inside the script string, which is why the search text contains
        // backslashes.
        assertTrue(js, js.contains("ad_pop_ratio\\\":\\\"40") && js.contains("device_info"))
        assertEquals("1", ClSdk.getInstance(main.get()).deviceInfo["memorySize"])  // 4 GiB is below 6 GiB
        assertEquals(1, Env.requests("/api/open/userDevice/uploadDevice").size)
    }

    @Test
    fun serverRefusalOnUploadDeviceToastsItsMessage() {
        // The next uploadDevice answers HTTP 500 with that message; the toast repeats the message
        // and sendAdConfig is never sent.
        Env.server.failNext("/api/open/userDevice/uploadDevice", 500, "设备异常")
        val main = Env.launchMain()
        AppInteractive.initialize(0)
        Env.answerPermissions(main.get(), true)
        Env.waitFor("failure toast") { Env.toast() == "初始化失败:设备异常" }
        assertNull(Env.script("NativeAPI.sendAdConfig"))
    }

    @Test
    fun aSuccessCodeWithoutItsResultIsAFailure() {
        // HTTP 200 carrying only a message and no result is also treated as a failure, with that
        // message in the toast.
        Env.server.failNext("/api/open/userDevice/uploadDevice", 200, "success")
        val main = Env.launchMain()
        AppInteractive.initialize(0)
        Env.answerPermissions(main.get(), true)
        Env.waitFor("failure toast") { Env.toast() == "初始化失败:success" }
        assertNull(Env.script("NativeAPI.sendAdConfig"))
    }

    @Test
    fun deniedPermissionsStillInitAndAreAskedAgainOnlyAfter24Hours() {
        val main = Env.launchMain()
        AppInteractive.initialize(0)
        Env.answerPermissions(main.get(), false)
        Env.waitFor("init after denial") { Env.script("NativeAPI.sendAdConfig") != null }
        // The default true makes this check fail if init never wrote cl_sdk_permissions after the
        // denial.
        assertFalse(sp("cl_once_sdk").getBoolean("cl_sdk_permissions", true))

        AppInteractive.initialize(0)  // asked less than 24 h ago: no request
        Env.settle(500)
        assertNull(shadowOf(main.get()).peekNextStartedActivityForResult())

        // Backdates the stored requestPermissions time to 25 h ago, so the next initialize asks
        // again; answerPermissions fails if no request appears.
        sp("cl_sdk").put("requestPermissions", System.currentTimeMillis() - 25 * 3600_000L)
        AppInteractive.initialize(0)
        Env.answerPermissions(main.get(), false)
    }

    @Test
    fun blankAppIdIsAParameterError() {
        // An empty appId makes init fail with the parameter error; permissions are granted first
        // so that no dialog holds init up.
        Env.server.data.getAsJsonObject("adConfig").addProperty("appId", "")
        Env.grantAll()
        Env.launchMain()
        AppInteractive.initialize(0)
        Env.waitFor("param error") { Env.toast() == "初始化失败:初始化失败，参数下发错误" }
    }

    @Test
    fun storedTokenLogsInAtInitAndTheServers401ReachesTheScriptAsLogoff() {
        // tk-stale is not in server.users, so every authenticated call gets a 401.
        sp("cl_sdk").put("token", "tk-stale")  // the server knows no such user: /api/auth/ answers 401
        val main = Env.launchMain()
        Env.initSdk(main)
        // isLogin is already true after init from the stored token alone, before the server
        // rejects that token.
        assertTrue(ClSdk.getInstance(main.get()).isLogin)
        // orderPay, 5 s after init, asks for the withdrawals with that token
        Env.waitFor("NativeAPI.logoff()") { Env.script("NativeAPI.logoff()") != null }
        // The logoff also clears the stored token.
        assertEquals("", sp("cl_sdk").getString("token"))
    }

    @Test
    fun aScreenKeepsOneLogoutAndOneNetworkListenerUntilItIsDestroyed() {
        // Counts exact NativeAPI.logoff() scripts, so a duplicate listener would show up as 2.
        val logoffs = { Env.scripts().count { it == "NativeAPI.logoff()" } }
        // Queues a 401 for getBaseConfig and triggers it through an unrelated ConfigData fetch, so
        // the logout must come from the shared 401 handling.
        val answer401 = {
            Env.server.failNext("/api/open/baseConfig/getBaseConfig", 401, "登录已失效")
            ConfigData.fetchData(CoroutineScope(Dispatchers.IO), "k401",
                object : NetworkCallback<ConfigData> {
                    override fun onSuccess(result: ConfigData) {}
                    override fun onFailure(error: Throwable) {}
                })
        }
        // Calls onLost directly on NetworkMonitor's private callback field, as if the network had
        // dropped.
        val loseNetwork = {
            (NetworkMonitor::class.java.getDeclaredField("callback").apply { isAccessible = true }
                .get(NetworkMonitor) as ConnectivityManager.NetworkCallback).onLost(ShadowNetwork.newInstance(1))
        }
        val main = Env.launchMain()
        Env.initSdk(main)
        // A second initialize must not register a second logout or network listener; the counts
        // below stay at one.
        AppInteractive.initialize(0)  // again, as the script does after a failed init
        Env.settle(500)
        answer401()
        Env.waitFor("NativeAPI.logoff()") { logoffs() > 0 }
        // Baseline taken after the logout, so only the network toast adds to it.
        val toasts = ShadowToast.shownToastCount()
        loseNetwork()
        Env.waitFor("the network toast") { Env.toast() == "初始化失败:网络连接失败" }
        Env.settle(500)
        assertEquals(1, logoffs())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())

        // Once the screen is destroyed, neither a 401 nor a lost network may produce another
        // logout or toast.
        main.pause().stop().destroy()
        val asked = Env.requests("/api/open/baseConfig/getBaseConfig").size
        answer401()
        // Waits until the request has been served, so the logoff count is checked after the 401
        // has arrived.
        Env.waitFor("the 401") { Env.requests("/api/open/baseConfig/getBaseConfig").size > asked }
        loseNetwork()
        Env.settle(500)
        assertEquals(1, logoffs())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }
}
