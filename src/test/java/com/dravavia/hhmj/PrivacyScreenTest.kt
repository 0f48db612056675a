/*
 * Tests of LaunchActivity's consent screen. On first launch the privacy dialog is shown. Agreeing
 * stores consent in the "cl_once_sdk" prefs, fetches the checkSimulator config and then starts
 * MainActivity or shows the simulator warning. launch builds the activity and waits for the
 * dialog. click taps an agreement link inside the dialog text. Later launches with consent stored
 * skip the dialog.
 */
package com.dravavia.hhmj

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import app.dialog.MessageDialog
import app.dialog.SimulatorWarningDialog
import com.cl.sdk.R
import com.cl.sdk.SplashSimulatorCheckCallback
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.bean.Data
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import util.SpHelper

@RunWith(RobolectricTestRunner::class)
class PrivacyScreenTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    /**
     * Read through a getter, so each use fetches the prefs instance again.
     */
    private val once get() = SpHelper.getInstance("cl_once_sdk")

    private fun launch(): LaunchActivity {
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        Env.waitFor("privacy dialog") { Env.dialog()?.isShowing == true }
        return launcher
    }

    private fun click(dialog: android.app.Dialog, text: String) {
        val tv = dialog.findViewById<TextView>(R.id.tv_content)
        val s = tv.text as Spanned
        // Takes the clickable span covering the first character of text and calls its onClick, as
        // a tap would.
        s.getSpans(s.indexOf(text), s.indexOf(text) + 1, ClickableSpan::class.java)[0].onClick(tv)
    }

    @Test
    fun agreeStoresConsentPassesTheSimulatorGateAndStartsTheGame() {
        val launcher = launch()
        // bg type 2 → the second layout
        assertEquals("合成聚宝 用户协议与隐私政策", Env.dialog()!!.findViewById<TextView>(R.id.tv_str).text.toString())
        // isOpenPhone is stored while the dialog is still showing, before the user has agreed.
        Env.waitFor("isOpenPhone stored") { once.getBoolean("isOpenPhone") }

        Env.dialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        var next: Intent? = null
        // The game screen starts only after the simulator check answers, so the test polls for it.
        Env.waitFor("game screen") { next = Env.nextStarted(launcher); next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(once.getBoolean("agreed"))
        // The last config request after agreeing is the simulator check.
        assertEquals("checkSimulator", Env.requests("/api/open/baseConfig/getBaseConfig").last().params["configKey"])
        assertTrue(launcher.isFinishing)

        // consent kept: the next launch goes straight to the game
        val again = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        // No privacy dialog this time. MainActivity is started at once from setup.
        assertEquals(MainActivity::class.java.name, Env.nextStarted(again)!!.component!!.className)
    }

    @Test
    fun serverSimulatorCheckOneShowsTheWarningsElseStartsTheGame() {
        Env.server.setConfig("checkSimulator", "1")
        val launcher = launch()
        Env.dialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        // Robolectric's device has no sensors, so warnings exist
        Env.waitFor("warning dialog") { Env.dialog() is SimulatorWarningDialog }
        // While the warning is shown, nothing has been started.
        assertNull(Env.nextStarted(launcher))

        // Calls the check callback directly with no warnings and value "1". With the list empty it
        // goes straight to the game.
        SplashSimulatorCheckCallback(emptyList(), launcher).onSuccess(ConfigData(200, Data("checkSimulator", "1", ""), ""))
        Env.settle(50)
        assertEquals(MainActivity::class.java.name, Env.nextStarted(launcher)!!.component!!.className)
    }

    @Test
    fun aFailedSimulatorCheckStillStartsTheGame() {
        val launcher = launch()
        // Waits until launch has stored isOpenPhone, so startup work is done before a failure is
        // queued for the next config request.
        Env.waitFor("isOpenPhone stored") { once.getBoolean("isOpenPhone") }
        Env.server.failNext("/api/open/baseConfig/getBaseConfig", 500, "服务繁忙")
        Env.dialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        Env.waitFor("game screen") { Env.nextStarted(launcher) != null }
        // The request that failed was the simulator check, and the game started anyway.
        assertEquals("checkSimulator", Env.requests("/api/open/baseConfig/getBaseConfig").last().params["configKey"])
    }

    @Test
    fun agreementLinksShowTheServerTextOrOpenTheBrowser() {
        val web = "https://terms.example/privacy"
        Env.server.setConfig("privacyPolicy", web)
        val launcher = launch()
        val privacy = Env.dialog()!!
        // The user agreement link shows the built-in agreement text in a MessageDialog.
        click(privacy, "《用户协议》")
        Env.waitFor("message dialog") { Env.dialog() is MessageDialog }
        assertTrue(Env.dialog()!!.findViewById<TextView>(R.id.tv_content).text.startsWith("欢迎使用本游戏"))

        val view = Intent(Intent.ACTION_VIEW, Uri.parse(web))
        // Registers an app for this ACTION_VIEW intent so that opening the configured URL
        // resolves.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).addResolveInfoForIntent(view,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "B" } })
        // The privacy config value is a web URL, so the privacy link opens it in the browser.
        click(privacy, "《隐私协议》")
        var next: Intent? = null
        Env.waitFor("browser") { next = Env.nextStarted(launcher); next != null }
        assertEquals(Intent.ACTION_VIEW, next!!.action)
        assertEquals(web, next!!.dataString)
    }
}
