package com.dravavia.hhmj

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import com.cl.sdk.plugin.SDKPluginManager
import com.cocos.game.AppInteractive
import com.cocos.lib.CocosJavascriptJavaBridge
import com.tencent.bugly.crashreport.CrashReport
import org.junit.Assert.fail
import com.dravavia.hhmj.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.GameServer

/**
 * Test helpers: the game-server stand-in on loopback (every request is pointed at it through the
 * system property cl.server), waiting on the main looper, and resetting the static state the
 * program keeps between Robolectric tests of one class.
 */
object Env {
    lateinit var server: GameServer

    /** A fresh server for each test; Bugly's reports go to it too. */
    fun startServer(): GameServer {
        if (::server.isInitialized) server.stop()
        server = GameServer()
        server.start()
        System.setProperty("cl.server", server.url())
        // Android's runtime always sets this; Robolectric's JVM does not.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)")
        CrashReport.setServerUrl(server.url("/bugly"))
        CocosJavascriptJavaBridge.scripts.clear()
        // utilcode keeps the first Application it saw (a process has one): point it at this test's,
        // so ActivityUtils.getTopActivity() is this test's screen.
        com.blankj.utilcode.util.Utils.init(RuntimeEnvironment.getApplication())
        return server
    }

    /** Forgets the singletons that outlive one test's Application. */
    fun reset() {
        screens.forEach { runCatching { it.pause().stop().destroy() } }
        screens.clear()
        for (name in listOf("instance", "mActivity", "clSdk")) {
            AppInteractive::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        SDKPluginManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        if (::server.isInitialized) server.stop()
    }

    /** Runs the main looper until [cond] holds, or fails after [timeoutMs]. */
    fun waitFor(what: String, timeoutMs: Long = 15_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** Lets background work run for [ms] while the main looper keeps turning. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun scripts(): List<String> = CocosJavascriptJavaBridge.scripts

    fun script(prefix: String): String? = scripts().firstOrNull { it.startsWith(prefix) }

    /** The latest toast's text; utilcode's ToastUtils puts it in its own view (android.R.id.message). */
    fun toast(): String? = ShadowToast.getTextOfLatestToast()
        ?: ShadowToast.getLatestToast()?.view?.findViewById<android.widget.TextView>(android.R.id.message)?.text?.toString()

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun requests(path: String) = server.requests.filter { it.path == path }

    /** The activity the given one started last, or null. */
    fun nextStarted(activity: Activity) = shadowOf(activity).nextStartedActivity

    /** Every runtime permission the SDK asks for at init. */
    val permissions = arrayOf(
        Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.POST_NOTIFICATIONS
    )

    fun grantAll() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    /** The game screen, as the launcher opens it. */
    fun launchMain(): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java).setup().also { screens += it }

    /** Game screens of this test: closed in [reset], so their SDK jobs stop with them. */
    private val screens = mutableListOf<ActivityController<MainActivity>>()

    /**
     * Plays the script's AppInteractive.initialize, answers the permission dialog when one opens
     * (granting all), and waits for the config the bridge hands back.
     */
    fun initSdk(main: ActivityController<MainActivity>): String {
        com.cocos.game.AppInteractive.initialize(0)
        settle(200)
        if (shadowOf(main.get()).peekNextStartedActivityForResult() != null) answerPermissions(main.get(), true)
        waitFor("NativeAPI.sendAdConfig") { script("NativeAPI.sendAdConfig") != null }
        return script("NativeAPI.sendAdConfig")!!
    }

    /** Answers the system permission dialog that [activity] has open, granting or denying all. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val sa = shadowOf(activity)
        var asked: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        waitFor("a permission request") { asked = sa.peekNextStartedActivityForResult(); asked != null }
        val request = sa.nextStartedActivityForResult
        val names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES")!!
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        val data = Intent()
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
            .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", IntArray(names.size) { if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED })
        sa.receiveResult(request.intent, Activity.RESULT_OK, data)
    }

    /**
     * Delivers WeChat's answer [resp] as WeChat does: an Intent to WXEntryActivity built by the
     * OpenSDK's own message channel; then hands what WXEntryActivity starts to the game screen.
     */
    fun answerFromWeChat(resp: BaseResp, main: ActivityController<MainActivity>) {
        val app = RuntimeEnvironment.getApplication()
        val bundle = Bundle().also { resp.toBundle(it) }
        // WeChat marks its answers with this token; the OpenSDK's handleIntent checks it.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        shadowOf(app).clearNextStartedActivities()
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            targetClassName = WXEntryActivity::class.java.name
            this.bundle = bundle
            content = "weixin://sendresp?appid=" + util.SpHelper.getInstance("cl_sdk").getString("wx_app_id")
        })
        val toEntry = shadowOf(app).nextStartedActivity
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, toEntry).setup().get()
        var back: Intent? = null
        waitFor("WXEntryActivity to open the game screen") {
            back = shadowOf(entry).nextStartedActivity
            back?.component?.className == MainActivity::class.java.name
        }
        main.newIntent(back!!)
    }
}
