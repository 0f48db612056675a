/*
 * Tests of withdrawals and payments after an invite-code login. loggedIn turns off the real-name
 * check, launches MainActivity, runs init and logs in as P1, which lets the SDK show the withdraw
 * dialog for approved withdrawals on the server. weChatAnswers delivers WXOpenBusinessView
 * responses with an error code and a transaction id, as WeChat would. The tests cover the hand-off
 * towards WeChat and its report, success and cancel results, the cancel-confirmation dialogs, and
 * the new-user ad path of confirmPayment.
 */
package com.dravavia.hhmj

import android.view.View
import android.widget.TextView
import app.dialog.PaymentConfirmDialog
import app.dialog.WithdrawDialog
import com.cl.sdk.R
import com.cocos.game.AppInteractive
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenBusinessView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import server.GameServer

@RunWith(RobolectricTestRunner::class)
class PaymentTest {
    @Before fun setUp() { Env.startServer() }
    @After fun tearDown() { Env.reset() }

    private fun loggedIn(): ActivityController<MainActivity> {
        Env.server.data.getAsJsonObject("init").addProperty("checkRealName", "0")
        val main = Env.launchMain()
        Env.initSdk(main)
        inviteLogin(main, "P1")
        return main
    }

    private fun weChatAnswers(errCode: Int, id: String, main: ActivityController<MainActivity>) =
        Env.answerFromWeChat(WXOpenBusinessView.Resp().apply { this.errCode = errCode; transaction = id }, main)

    /**
     * Counts every PaymentConfirmDialog that Robolectric recorded as shown, including ones already
     * closed.
     */
    private fun confirmDialogs() = ShadowDialog.getShownDialogs().count { it is PaymentConfirmDialog }

    @Test
    fun approvedWithdrawalIsConfirmedAndWeChatsSuccessIsRecorded() {
        // Added before login so the withdrawal already exists when the SDK asks the server for
        // approved withdrawals.
        Env.server.withdrawals += GameServer.Withdrawal("w1", "8.88")
        val main = loggedIn()
        Env.waitFor("withdraw dialog") { Env.dialog() is WithdrawDialog }  // orderPay runs 5 s after login
        val dialog = Env.dialog()!!
        val text = dialog.findViewById<TextView>(R.id.tv_money).text.toString()
        // The text is passed as the message so a failure prints it. Only the ending with the
        // amount is checked.
        assertTrue(text, text.endsWith("提现审核（8.88元）已通过!"))

        // Agreeing hands the withdrawal towards WeChat and closes the dialog.
        dialog.findViewById<View>(R.id.tv_agree).performClick()
        Env.waitFor("the OpenSDK's answer: WeChat is not installed here") { Env.toast() == "未安装微信" }
        assertFalse(dialog.isShowing)
        // the query handed towards WeChat is the withdrawal's transfer query, also in the report
        val payInfo = util.SpHelper.getInstance("cl_sdk").getString("pay_info")
        // pay_info is stored Base64-encoded. Decoding it gives the query built from the
        // withdrawal's id and amount.
        assertEquals("id=w1&amount=8.88", String(java.util.Base64.getDecoder().decode(payInfo)))
        Env.waitFor("the wxConfirm report") {
            // The wxConfirm event's eventParam ends with "_" followed by the same encoded
            // pay_info.
            Env.requests("/api/open/userEvent/saveUserEvent").any { it.params["type"] == "wxConfirm" && it.params["eventParam"]!!.endsWith("_$payInfo") }
        }

        // ERR_OK with transaction w1 makes the SDK report the withdrawal as SUCCESS.
        weChatAnswers(BaseResp.ErrCode.ERR_OK, "w1", main)
        Env.waitFor("SUCCESS on the server") { Env.server.withdrawStates["w1"] == "SUCCESS" }
    }

    @Test
    fun threeCancelsAskForConfirmationAndTheFourthSendsUserCancel() {
        val main = loggedIn()
        // Each of the first three cancels adds one confirm dialog, so after cancel n there are n
        // of them.
        for (n in 1..3) {
            weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "w2", main)
            Env.waitFor("confirm dialog $n") { confirmDialogs() == n }
        }
        // No state is sent to the server while the user is still being asked to confirm.
        assertNull(Env.server.withdrawStates["w2"])
        weChatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL, "w2", main)
        Env.waitFor("USER_CANCEL on the server") { Env.server.withdrawStates["w2"] == "USER_CANCEL" }
        // The fourth cancel sends USER_CANCEL and opens no new confirm dialog.
        assertEquals(3, confirmDialogs())
    }

    @Test
    fun aPaymentFlaggedNewWithoutKeyPlaysTheNewUserAd() {
        loggedIn()
        // A payment flagged isNew "1" with a blank key, as the test name says.
        AppInteractive.confirmPayment("{\"key\":\"\",\"isNew\":\"1\",\"id\":\"n1\"}")
        Env.waitFor("the new-user ad type") {
            Env.requests("/api/open/baseConfig/getBaseConfig").any { it.params["configKey"] == "news1AdType" }
        }
        // the reward ad plays: the ad service stand-in runs it and TakuAd reports it to the server
        Env.waitFor("the reward ad's report") { Env.server.requests.any { it.path.startsWith("/api/auth/lookAdStats/") } }
        // The payment took the ad path, not the WeChat hand-off, which would have shown the
        // not-installed toast.
        assertNotEquals("未安装微信", Env.toast())
    }
}
