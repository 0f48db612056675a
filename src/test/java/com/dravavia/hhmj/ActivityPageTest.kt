/*
 * Robolectric tests of the activity entries that the script opens through
 * AppInteractive.clickActive, each run against a fresh server. cfgType 1 opens WebViewActivity for
 * a web page, 2 stores the cfgId for a mini program, and 3 downloads and installs an APK. In each
 * case the test checks when NativeAPI.activityCallback with the cfgId reaches the script.
 */
package com.dravavia.hhmj

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.cl.sdk.R
import com.cl.sdk.WebViewActivity
import com.cocos.game.AppInteractive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import util.SpHelper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ActivityPageTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    /**
     * Builds the clickActive JSON; the cfgId is "c" plus the type, which is why the callback
     * checks look for 'c1', 'c2' and 'c3'.
     */
    private fun click(type: String, url: String) =
        AppInteractive.clickActive("""{"cfgId":"c$type","cfgType":"$type","cfgUrl":"$url","extraData":"gh_1","cfgDesc":"d"}""")

    /**
     * Starts a WebViewActivity from the intent and returns it together with a function that feeds
     * a title to its WebChromeClient, as the page itself would while loading.
     */
    private fun page(intent: Intent): Pair<WebViewActivity, (String?) -> Unit> {
        val page = Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
        // Reaches the WebView through the first child FrameLayout of web_container; this follows
        // the current view nesting and fails if that nesting changes.
        val web = (page.findViewById<FrameLayout>(R.id.web_container).getChildAt(0) as FrameLayout).getChildAt(0) as WebView
        return page to { t -> shadowOf(web).webChromeClient!!.onReceivedTitle(web, t) }
    }

    /** Downloads from the dialog AppDownloadDialog shows; returns the install intent. */
    private fun download(main: MainActivity): Intent {
        Env.waitFor("download dialog") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        var install: Intent? = null
        // Polls the started activities until the package-archive install intent appears; any other
        // intents are taken and skipped.
        Env.waitFor("install intent") { install = Env.nextStarted(main); install?.type == "application/vnd.android.package-archive" }
        return install!!
    }

    @Test
    fun h5PageReportsTheCfgIdOnlyAfterTheCountdownAndThreeDistinctArticles() {
        val main = Env.launchMain()
        click("1", "https://act.example/a")
        Env.waitFor("page") { shadowOf(main.get()).peekNextStartedActivityForResult() != null }
        val asked = shadowOf(main.get()).nextStartedActivityForResult

        val (early, earlyTitle) = page(asked.intent)
        // A fresh page given three distinct titles at once does not report, because its countdown
        // has not yet run out.
        listOf("A", "B", "C").forEach(earlyTitle)
        assertNotEquals(2001, shadowOf(early).resultCode)

        val (web, title) = page(asked.intent)
        // The test expects only A and B to count here: the repeated A, null and the two other
        // titles must be ignored. Otherwise there would already be three distinct titles and 2001
        // after the countdown.
        listOf("A", "A", "示例新闻", "正在跳转...", null, "B").forEach(title)
        // Moves the main looper's clock 61 s forward, past the countdown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertNotEquals(2001, shadowOf(web).resultCode)
        title("C")
        assertEquals(2001, shadowOf(web).resultCode)

        // Hands the page's result back to the game screen, which is what sends the callback to the
        // script.
        shadowOf(main.get()).receiveResult(asked.intent, 2001, shadowOf(web).resultIntent)
        Env.waitFor("activityCallback") { Env.script("NativeAPI.activityCallback('c1')") != null }
    }

    @Test
    fun miniProgramKeepsTheCfgIdUntilTheAppReturnsToTheForeground() {
        val main = Env.launchMain()
        Env.initSdk(main)
        click("2", "pages/index")
        // The type-2 path stores the cfgId in cl_sdk and sends nothing to the script yet.
        Env.waitFor("cfgId kept") { SpHelper.getInstance("cl_sdk").getString("cfgId") == "c2" }
        assertEquals(null, Env.script("NativeAPI.activityCallback"))
        // Sending the game screen to the background and bringing it back delivers the callback and
        // clears the stored cfgId.
        main.pause().stop()
        main.restart().resume()
        Env.waitFor("activityCallback") { Env.script("NativeAPI.activityCallback('c2')") != null }
        assertEquals("", SpHelper.getInstance("cl_sdk").getString("cfgId"))
    }

    @Test
    fun appActivityDownloadsTheApkInstallsItAndReports() {
        // Only the size matters here; toByte wraps each index into a byte.
        val apk = ByteArray(300_000) { it.toByte() }
        Env.server.files["game"] = apk
        val main = Env.launchMain()
        click("3", Env.server.url("/download/game"))
        val install = download(main.get())
        Env.waitFor("activityCallback") { Env.script("NativeAPI.activityCallback('c3')") != null }
        // The install intent's data must end with game.apk, matching the last segment of the
        // download URL.
        assertEquals(true, install.data.toString().endsWith("game.apk"))
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing)
    }
}
