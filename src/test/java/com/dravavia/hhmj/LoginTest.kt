/*
 * Robolectric tests of the login paths: WeChat authorization, invite-code login, refusals before
 * SDK init or from the server, the real-name dialog, and account cancellation. Each test starts
 * Env's server in setUp and resets it in tearDown. Most tests then turn off the server's real-name
 * check, launch MainActivity and run Env.initSdk before logging in, because the SDK refuses login
 * until init has run. WeChat logins start from AppInteractive.login, wait for the auth intent and
 * answer it through Env.answerFromWeChat. inviteLogin is also used by the payment tests.
 */
package com.dravavia.hhmj

import android.content.pm.PackageInfo
import android.view.View
import android.widget.EditText
import app.dialog.RealNameDialog
import callback.LoginCallback
import com.cl.sdk.ClSdk
import com.cl.sdk.R
import com.cocos.game.AppInteractive
import com.tencent.mm.opensdk.modelmsg.SendAuth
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
import org.robolectric.android.controller.ActivityController

/** Logs in with [inviteCode] through ClSdk.login and returns the user JSON handed to the host. */
internal fun inviteLogin(main: ActivityController<MainActivity>, inviteCode: String): String {
    // Only onSuccess sets this. A failure or cancel leaves it null, so the wait below runs out
    // instead of returning.
    var user: String? = null
    ClSdk.getInstance(main.get()).login(inviteCode, object : LoginCallback {
        override fun onSuccess(json: String) { user = json }
        override fun onFailure(msg: String) {}
        override fun onCancel() {}
    })
    // The callback arrives asynchronously, so the helper polls until it has fired.
    Env.waitFor("login with $inviteCode") { user != null }
    return user!!
}

/** The device part: a package com.tencent.mm, so the OpenSDK finds WeChat installed. */
internal fun installWeChat() =
    shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    // Sets checkRealName to "0" in the server's init answer so login completes without the
    // real-name dialog. The real-name test leaves this out on purpose.
    private fun noRealNameCheck() = Env.server.data.getAsJsonObject("init").addProperty("checkRealName", "0")

    /** The script's login: waits for the auth request to WeChat, then answers it with [code]. */
    private fun wechatLogin(main: ActivityController<MainActivity>, code: String) {
        // Starts login the way the game script does, through the bridge rather than through
        // ClSdk.login.
        AppInteractive.login(0)
        val app = RuntimeEnvironment.getApplication()
        // Robolectric records each started activity. The auth request is seen as an intent into
        // the WeChat package, which resolves only after installWeChat.
        Env.waitFor("WeChat auth request") { shadowOf(app).nextStartedActivity?.component?.packageName == "com.tencent.mm" }
        // Delivers the SendAuth response carrying the code to MainActivity, as WeChat's reply
        // would arrive.
        Env.answerFromWeChat(SendAuth.Resp().apply { this.code = code }, main)
    }

    @Test
    fun wechatLoginSendsTheUserToTheScript() {
        noRealNameCheck()
        installWeChat()
        val main = Env.launchMain()
        Env.initSdk(main)
        // The code contains a quote so the test can check escaping end to end, through the
        // server's token and ids and into the script call.
        wechatLogin(main, "C\"1")  // the quote reaches the user JSON escaped, as \"
        Env.waitFor("NativeAPI.sendLoginInfo") { Env.script("NativeAPI.sendLoginInfo") != null }
        // the script reads its quoted argument with \x standing for x
        val arg = Env.script("NativeAPI.sendLoginInfo")!!.removePrefix("NativeAPI.sendLoginInfo('").removeSuffix("')")
        // Replaces each backslash-character pair with the character, undoing the script quoting.
        // For example, the two pairs \\ and \" become \", which JSONObject then reads as a quote.
        val user = org.json.JSONObject(Regex("""\\(.)""").replace(arg) { it.groupValues[1] })
        // The server keys its users by token, which it builds as "tk-" plus the code. gameUserId
        // is generated on the server, so it is read back from there.
        val id = Env.server.users["tk-C\"1"]!!.gameUserId
        // The three fields are compared as one list so that a failure shows all of them at once.
        assertEquals(listOf("tk-C\"1", id, "wx-C\"1"), listOf("token", "gameUserId", "wechatId").map(user::getString))
        // single() also checks that exactly one login request was sent, carrying the raw,
        // unescaped code.
        assertEquals("C\"1", Env.requests("/api/login/login").single().params["wechatCode"])
    }

    @Test
    fun inviteCodeLoginHandsTheUserToTheHost() {
        noRealNameCheck()
        val main = Env.launchMain()
        Env.initSdk(main)
        val user = inviteLogin(main, "INV1")
        // The user JSON is passed as the assertion message so that a failure prints it.
        assertTrue(user, user.contains("\"token\":\"tk-INV1\"") && user.contains("\"inviteCode\":\"INV1\""))
        assertTrue(ClSdk.getInstance(main.get()).isLogin)
    }

    @Test
    fun loginIsRefusedBeforeInitAndOnAServerRefusal() {
        noRealNameCheck()
        installWeChat()
        val main = Env.launchMain()
        // No initSdk has run yet, so the bridge login is refused at once with a toast.
        AppInteractive.login(0)
        assertEquals("请先初始化SDK", Env.toast())

        Env.initSdk(main)
        // failNext makes only the next login request fail with this status and message. The same
        // message is expected as the toast.
        Env.server.failNext("/api/login/login", 500, "账号已封禁")
        wechatLogin(main, "C2")
        Env.waitFor("failure toast") { Env.toast() == "账号已封禁" }
        // A failed login must neither reach the script nor mark the SDK as logged in.
        assertNull(Env.script("NativeAPI.sendLoginInfo"))
        assertFalse(ClSdk.getInstance(main.get()).isLogin)
    }

    @Test
    fun realNameDialogChecksItsFieldsAndTheIdBeforeLoginCompletes() {
        val main = Env.launchMain()
        Env.initSdk(main)  // the stand-in's init asks for the real-name check; its new users are unverified
        var user: String? = null
        // Calls ClSdk.login directly instead of inviteLogin, because success only comes after the
        // dialog is filled in, and the test has to reach the dialog first.
        ClSdk.getInstance(main.get()).login("R1", object : LoginCallback {
            override fun onSuccess(json: String) { user = json }
            override fun onFailure(msg: String) {}
            override fun onCancel() {}
        })
        Env.waitFor("real-name dialog") { Env.dialog() is RealNameDialog }
        val dialog = Env.dialog()!!
        val name = dialog.findViewById<EditText>(R.id.et_name)
        val id = dialog.findViewById<EditText>(R.id.et_id)
        val go = dialog.findViewById<View>(R.id.tv_go)
        // Both fields are empty. The toast equals the name field's hint, so the name is checked
        // before the id.
        go.performClick()
        assertEquals(name.hint.toString(), Env.toast())
        name.setText("张三")
        go.performClick()
        assertEquals(id.hint.toString(), Env.toast())

        // A ten-digit number is refused with a format toast. The login callback stays silent and
        // the dialog stays open, so the user can correct the entry.
        id.setText("1101011990")
        go.performClick()
        Env.waitFor("refusal toast") { Env.toast() == "身份证号格式错误" }
        assertNull(user)
        assertTrue(dialog.isShowing)

        // An 18-character number is accepted. Login completes, the dialog closes, and the server
        // ends up marking the user as real-name verified.
        id.setText("11010119900307001X")
        go.performClick()
        Env.waitFor("login") { user != null }
        assertFalse(dialog.isShowing)
        Env.waitFor("real-name state on the server") { Env.server.users["tk-R1"]!!.realName }
    }

    @Test
    fun cancelAccountReachesTheScriptButARefusalKeepsTheUserLoggedIn() {
        noRealNameCheck()
        val main = Env.launchMain()
        Env.initSdk(main)
        inviteLogin(main, "L1")
        val sdk = ClSdk.getInstance(main.get())

        // The first cancel-account request fails, so the user must stay logged in.
        Env.server.failNext("/api/auth/gameUser/cancelAccount", 500, "稍后再试")
        // The logout bridge call sends the cancel-account request.
        AppInteractive.logout(0)
        Env.waitFor("cancel request") { Env.requests("/api/auth/gameUser/cancelAccount").isNotEmpty() }
        // Lets the failure handling finish before the state is checked.
        Env.settle()
        assertTrue(sdk.isLogin)
        assertNull(Env.script("NativeAPI.logoff()"))

        // The second attempt succeeds. The script hears NativeAPI.logoff(), the SDK logs out and
        // the server drops the user.
        AppInteractive.logout(0)
        Env.waitFor("NativeAPI.logoff()") { Env.script("NativeAPI.logoff()") != null }
        assertFalse(sdk.isLogin)
        assertFalse(Env.server.users.containsKey("tk-L1"))
    }
}
