package com.dravavia.hhmj

import android.widget.EditText
import android.widget.TextView
import com.cl.sdk.R
import com.cocos.game.AppInteractive
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The start example (README): the app under Robolectric with the game-server stand-in on loopback.
 * It does the host's part only — the launcher, the privacy dialog, the game screen — then plays the
 * engine script's part on the bridge and prints what the bridge hands back to the script.
 * Inputs: -Dwx.code=… (the code WeChat answers the login with), -Dreal.name=… and -Dreal.id=… (the
 * real-name check), -Dad.index=… (the reward ad's delay).
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = Env.startServer()
        println("game server stand-in: ${server.url()}")

        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        Env.waitFor("the privacy dialog") { Env.dialog()?.isShowing == true }
        println("launcher shows ${Env.dialog()!!.javaClass.simpleName}; tapping 同意")
        Env.dialog()!!.findViewById<TextView>(R.id.tv_agree).performClick()
        var game: android.content.Intent? = null
        Env.waitFor("the game screen") { game = shadowOf(launcher).nextStartedActivity; game != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, game).setup()
        println("reached ${main.get().javaClass.name}")

        println("script calls AppInteractive.initialize(0)")
        Env.initSdk(main)

        println("script calls AppInteractive.login(0); WeChat answers with a code")
        AppInteractive.login(0)
        Env.settle()
        Env.answerFromWeChat(SendAuth.Resp().apply { code = System.getProperty("wx.code", "demo-code") }, main)
        Env.waitFor("the real-name dialog") { Env.dialog() is app.dialog.RealNameDialog && Env.dialog()!!.isShowing }
        println("the account is not verified: filling in the real-name dialog")
        Env.dialog()!!.findViewById<EditText>(R.id.et_name).setText(System.getProperty("real.name", "张三"))
        Env.dialog()!!.findViewById<EditText>(R.id.et_id).setText(System.getProperty("real.id", "11010519491231002X"))
        Env.dialog()!!.findViewById<TextView>(R.id.tv_go).performClick()
        Env.waitFor("NativeAPI.sendLoginInfo") { Env.script("NativeAPI.sendLoginInfo") != null }

        println("script calls AppInteractive.showVideoAds(${System.getProperty("ad.index", "0")})")
        AppInteractive.showVideoAds(System.getProperty("ad.index", "0"))
        Env.waitFor("NativeAPI.sendUpdateRedPacket", 30_000) { Env.script("NativeAPI.sendUpdateRedPacket") != null }

        println("requests the stand-in answered:")
        server.requests.map { it.path }.distinct().forEach { println("  $it") }
        server.stop()
    }
}
