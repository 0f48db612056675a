/*
 * Robolectric tests of smaller SDK jobs. They cover the forced update download at init, the
 * notification after init, agreement pages opened from the script bridge, the QQ group link with
 * its fallbacks, small bridge calls, and init's cache clearing, Bugly setup and touch counting.
 * The helpers read posted notifications, register apps that resolve a VIEW URI, and wait for the
 * next started activity, optionally of a given MIME type. Each test starts Env's server in setUp
 * and resets it in tearDown.
 */
package com.dravavia.hhmj

import android.Manifest
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Vibrator
import android.view.MotionEvent
import android.widget.TextView
import app.dialog.MessageDialog
import com.cl.sdk.ClSdk
import com.cl.sdk.R
import com.cocos.game.AppInteractive
import com.tencent.bugly.crashreport.CrashReport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import server.GameServer
import util.SpHelper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SmallJobsTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    /** Installs an app that opens [uri] (the device's part). */
    private fun resolve(uri: String) = shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(uri)),
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "other"; name = "A" } })

    /**
     * Intents of another MIME type are taken off the queue and skipped while waiting.
     */
    private fun started(main: MainActivity, type: String? = null): Intent {
        var next: Intent? = null
        Env.waitFor("a started activity") { next = Env.nextStarted(main); next != null && (type == null || next!!.type == type) }
        return next!!
    }

    @Test
    fun forcedUpdateAtInitDownloadsWithProgressAndCannotBeClosed() {
        // The server serves this 200,000-byte file for the update download.
        Env.server.files["up.apk"] = ByteArray(200_000)
        Env.server.appVersion = GameServer.AppVersion("2", "1.1", null, "1", "up.apk")
        val main = Env.launchMain()
        Env.initSdk(main)
        Env.waitFor("update dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("发现新版本 1.1", shadowOf(dialog).title)
        // A forced update dialog cannot be cancelled.
        assertFalse(shadowOf(dialog).isCancelable)
        // The positive button starts the download. When it finishes, an install intent for the APK
        // is started.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val install = started(main.get(), "application/vnd.android.package-archive")
        assertEquals(true, install.data.toString().endsWith("up.apk"))
        // The whole file landed in the app's external files directory.
        assertEquals(200_000L, File(main.get().getExternalFilesDir(null), "up.apk").length())
        assertEquals("下载完成", notifications.single().extras.getString("android.text"))
        // The dialog stays open after the download, so the update cannot be skipped.
        assertEquals(true, dialog.isShowing)
    }

    @Test
    fun notificationAfterInitAsksForThePermissionWhenIsOpenPhone() {
        // A stored token that the server knows, plus isOpenPhone, are set before launch.
        Env.server.users["tk-n"] = GameServer.User("7")
        SpHelper.getInstance("cl_sdk").put("token", "tk-n")
        SpHelper.getInstance("cl_once_sdk").put("isOpenPhone", true)
        val main = Env.launchMain()
        Env.initSdk(main)
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The permission is first denied and then granted through Env's permission answer, after
        // which the notification titled init is posted.
        Env.answerPermissions(main.get(), true)
        Env.waitFor("notification") { notifications.any { it.extras.getString("android.title") == "init" } }
    }

    @Test
    fun agreementPagesShowTheServerTextOrOpenTheBrowser() {
        val web = "https://terms.example/privacy"
        Env.server.setConfig("privacyPolicy", web)
        resolve(web)
        val main = Env.launchMain()
        // The agreement config value is not a URL, so its text is shown in a MessageDialog with
        // the agreement title.
        AppInteractive.openUserAgreement(0)
        Env.waitFor("agreement text") { Env.dialog() is MessageDialog }
        assertEquals("用户协议", Env.dialog()!!.findViewById<TextView>(R.id.tv_title).text.toString())
        // The privacy config value is a web URL, so the browser is opened instead.
        AppInteractive.openPrivacyPolicy(0)
        assertEquals(web, started(main.get()).dataString)
    }

    @Test
    fun openQqUrlOpensQqElseTheMarketElseAsksForCustomerServiceAndReports() {
        val main = Env.launchMain()
        AppInteractive.openQQUrl("")
        Env.waitFor("toast") { Env.toast() == "请联系客服" }
        val market = "market://details?id=com.tencent.mobileqq"
        // With only the market link resolvable, the call opens the market and toasts that QQ is
        // not installed.
        resolve(market)
        AppInteractive.openQQUrl("123")
        assertEquals(market, started(main.get()).dataString)
        assertEquals("未安装QQ客户端", Env.toast())
        // an identical report still in flight would be refused as a duplicate
        Env.waitFor("the first report") { Env.requests("/api/open/userEvent/saveUserEvent").any { it.params["eventName"] == "跳转QQ群" } }
        val qq = "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=123&card_type=group&source=qrcode"
        // Once QQ's own scheme resolves, the group card link is opened directly.
        resolve(qq)
        AppInteractive.openQQUrl("123")
        assertEquals(qq, started(main.get()).dataString)
        Env.waitFor("ClSdk.reportData") { Env.requests("/api/open/userEvent/saveUserEvent").count { it.params["eventName"] == "跳转QQ群" } == 2 }
    }

    @Test
    fun smallBridgeCalls() {
        // Stored online time that getOnlineTime is expected to return.
        SpHelper.getInstance("cl_sdk").put("onlineTime", 5000L)
        val main = Env.launchMain()
        // A strength of 1f gives a 100 ms vibration.
        AppInteractive.vibration(1f)
        Env.waitFor("vibration") { shadowOf(app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds == 100L }
        // The asset is copied to a file whose bytes match the asset.
        val path = AppInteractive.getAssetFilePath("clconfig")
        assertEquals(app.assets.open("clconfig").readBytes().toList(), File(path).readBytes().toList())
        assertEquals("""{"appName":"合成聚宝","recordNum":"备案号待填"}""", AppInteractive.getConfigInfo())
        assertEquals("aaaa", AppInteractive.getAdCofing())
        assertEquals(5000L, ClSdk.getInstance(main.get()).getOnlineTime())
    }

    @Test
    fun initClearsTheCacheStartsBuglyAndTwentyTouchesAreReported() {
        // Init deletes files in the cache directory but keeps the one named cookies.
        val cached = File(app.cacheDir, "old.tmp").apply { writeText("x") }
        val cookie = File(app.cacheDir, "cookies").apply { writeText("x") }
        val main = Env.launchMain()
        Env.initSdk(main)
        Env.waitFor("the cache cleared") { !cached.exists() }
        assert(cookie.exists())
        // Init starts Bugly with sdkVersion 4.0 set as user data.
        Env.waitFor("Bugly's user data") { CrashReport.getUserData(app, "sdkVersion") == "4.0" }
        val root = main.get().window.decorView.rootView
        // Twenty ACTION_DOWN events are sent to the window's root view.
        repeat(20) {
            root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        }
        Env.waitFor("the touch report") {
            Env.requests("/api/open/userEvent/saveUserEvent").any { it.params["eventName"] == "single_touch" && it.params["eventParam"] == "count:20" }
        }
        // After the count:20 report is sent, the stored touch counter is reset to 0.
        assertEquals(0, SpHelper.getInstance("cl_sdk").getInt("touch_single_count", -1))
    }
}
