/*
 * Robolectric tests of the ad flows that the script and the host reach through AppInteractive and
 * ClSdk: rewarded video, interstitial, weighted, back-button, splash, customized and new-user ads.
 * Results are checked through the lookAdStats requests the local GameServer records, the NativeAPI
 * scripts the bridge collects, toasts, and views added to the content view. start logs in through
 * a stored token the server knows, then launches the game screen and runs init. pastInterval
 * clears the 10 s gap between ads so that several ads fit in one test.
 */
package com.dravavia.hhmj

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import callback.AdCallback
import com.cl.sdk.ClSdk
import com.cl.sdk.WebViewActivity
import com.cl.sdk.bean.AdInfoData
import com.cocos.game.AppInteractive
import core.AdType
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import server.GameServer
import util.SpHelper

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    @Before fun setUp() { Env.startServer() }
    /** An ad still playing would report to the next test's server. */
    @After fun tearDown() { Env.settle(800); Env.reset() }

    /**
     * Set by start, or directly by tests that skip it; sdk reads through it.
     */
    private lateinit var main: ActivityController<MainActivity>

    /**
     * A getter, so it resolves ClSdk for whichever screen main holds at that moment.
     */
    private val sdk get() = ClSdk.getInstance(main.get())

    /** A user logged in before (stored token), then the game screen and init. */
    private fun start(login: Boolean = true) {
        // Registers user 1001 for token tk-t on the server and stores both values in cl_sdk, so
        // init finds a logged-in user without going through a login flow.
        if (login) {
            Env.server.users["tk-t"] = GameServer.User("1001")
            SpHelper.getInstance("cl_sdk").put("token", "tk-t")
            SpHelper.getInstance("cl_sdk").put("gameUserId", "1001")
        }
        main = Env.launchMain()
        Env.initSdk(main)
        // Gives init's background requests time to finish before any ad is asked for.
        Env.settle(300)
    }

    /**
     * Returns every request recorded under one lookAdStats action, such as startLookAd, endLookAd
     * or adUpdateRedAmount.
     */
    private fun reports(action: String) = Env.requests("/api/auth/lookAdStats/$action")

    /** Lets the next ad start now instead of 10 s later. */
    private fun pastInterval() =
        ClSdk::class.java.getDeclaredField("lastAdClickTime").apply { isAccessible = true }.setLong(sdk, 0L)

    @Test
    fun everyVideoOverloadReportsTheRewardAndTheScriptGetsTheBalance() {
        start()
        // Covers four showVideoAds overloads; the integer argument is reported as the scenarioId,
        // and calls without one report 60.
        val calls = listOf<() -> Unit>(
            { AppInteractive.showVideoAds("0") },
            { AppInteractive.showVideoAds("0", """{"gameVersion":"7","level":"3"}""") },
            { AppInteractive.showVideoAds("0", """{"level":"4"}""", 71) },
            { AppInteractive.showVideoAds("0", 72) })
        calls.forEachIndexed { i, call ->
            pastInterval()
            call()
            // Waits after each call, so every reward report and balance script is matched to its
            // own ad before the next ad starts.
            Env.waitFor("reward report ${i + 1}") { reports("adUpdateRedAmount").size == i + 1 }
            Env.waitFor("balance ${i + 1}") { Env.scripts().count { it.startsWith("NativeAPI.sendUpdateRedPacket") } == i + 1 }
        }
        val start = reports("startLookAd").map { it.params }
        // level comes from the JSON extra when there is one, while gameVersion goes out as the
        // game-version header, checked on the second call's reward report.
        assertEquals(listOf("60", "60", "71", "72"), start.map { it["scenarioId"] })
        assertEquals(listOf(null, "3", "4", null), start.map { it["level"] })
        assertEquals("7", reports("adUpdateRedAmount")[1].headers["game-version"])
        assertTrue(start.all { it["adFormat"] == "rewardVideo" && it["gameUserId"] == "1001" })
        // 30 元 eCPM → 0.03 元 = 300 金币 each time, summed by the server
        val last = Env.scripts().last { it.startsWith("NativeAPI.sendUpdateRedPacket") }
        assertTrue(last, last.contains("\"addBalanceValue\":300") && last.contains("\"balance\":1200"))
        // a second ad inside 10 s is refused
        AppInteractive.showVideoAds("0")
        Env.settle(100)
        // pastInterval is not called before this ad, so the previous ad's time still counts. The
        // toast text carries the seconds left, so only its pattern is checked.
        assertTrue(Env.toast()!!, Env.toast()!!.matches(Regex("请\\d+秒后重试")))
    }

    @Test
    fun hostCallbackGetsShowRewardCloseAndTipViewsCoverTheAd() {
        start()
        val content = main.get().findViewById<ViewGroup>(android.R.id.content)
        val seen = mutableListOf<String>()
        // Records each child added to or removed from content by its tag, plus its tip text when
        // it has one, to check the order of AdTipViewManager's views.
        content.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View) {
                seen += "+${child.tag}" + (child.findViewById<TextView>(com.cl.sdk.R.id.tv_tip_text)?.text?.let { ":$it" } ?: "")
            }
            override fun onChildViewRemoved(parent: View?, child: View) { seen += "-${child.tag}" }
        })
        val events = mutableListOf<String>()
        // Calls ClSdk directly with scenario 60 and a host callback instead of going through the
        // script bridge.
        sdk.showAd(AdType.REWARD, object : AdCallback {
            override fun onAdShow(data: AdInfoData) { events += "show" }
            override fun onAdReward() { events += "reward" }
            override fun onAdClosed() { events += "close" }
        }, 60)
        Env.waitFor("reward report") { reports("adUpdateRedAmount").isNotEmpty() }
        assertEquals(listOf("show", "reward", "close"), events)
        // The close button appears, so this server's init config must set close_is_show to "1". On
        // close, the dialog tip is removed first, then the tip, then the close button.
        assertEquals(listOf("+tip:看完视频领取红包", "+dialog_tip:看完视频领取红包", "+close", "-dialog_tip", "-tip", "-close"), seen)
    }

    @Test
    fun interstitialAdsReportShowAndCloseButNoReward() {
        start()
        AppInteractive.showInterstitialAds("0")
        // Interstitials report endLookAd when closed; waiting for it makes sure the first ad is
        // done before the second is asked for.
        Env.waitFor("interstitial close report") { reports("endLookAd").isNotEmpty() }
        pastInterval()
        AppInteractive.showInterstitialAds("0", 65)
        Env.waitFor("second close report") { reports("endLookAd").size == 2 }
        // Extra time lets any late adUpdateRedAmount arrive, so the empty check below means
        // something.
        Env.settle(700)
        assertEquals(listOf("60", "65"), reports("startLookAd").map { it.params["scenarioId"] })
        assertTrue(reports("startLookAd").all { it.params["adFormat"] == "interstitial" })
        assertTrue(reports("adUpdateRedAmount").isEmpty())
    }

    @Test
    fun weightedAdsFollowTheServerWeights() {
        // Weights of 0 for video and 100 for screen mean every weighted pick must be an
        // interstitial.
        Env.server.data.getAsJsonObject("init").getAsJsonObject("showAdKey_1").apply {
            addProperty("videoWeight", "0"); addProperty("screenWeight", "100")
        }
        start()
        AppInteractive.sendsVideoAds(0)
        Env.waitFor("an ad") { reports("endLookAd").isNotEmpty() }
        assertEquals("interstitial", reports("startLookAd").single().params["adFormat"])
    }

    @Test
    fun backAdIsSuppressedInsideReturnTime() {
        start()
        // Moves the system clock 40 s forward before the first back ad, which the test expects to
        // play.
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofSeconds(40))
        AppInteractive.sendsClosePanel(0)
        Env.waitFor("back ad") { reports("endLookAd").isNotEmpty() }
        val stored = SpHelper.getInstance("cl_sdk").getLong("last_back_ad_time")
        // A second close-panel call right after is skipped without a sign: no new startLookAd,
        // last_back_ad_time unchanged and no retry toast.
        AppInteractive.sendsClosePanel(0)
        Env.settle(500)
        assertEquals(1, reports("startLookAd").size)
        assertEquals(stored, SpHelper.getInstance("cl_sdk").getLong("last_back_ad_time"))
        assertTrue("${Env.toast()}", Env.toast()?.contains("秒后重试") != true)
    }

    @Test
    fun splashAdCoversTheScreenUntilDismissed() {
        start()
        val content = main.get().findViewById<ViewGroup>(android.R.id.content)
        // The splash must add exactly one child to content and remove it when dismissed, so the
        // child count ends where it began.
        val before = content.childCount
        val seen = java.util.Collections.synchronizedList(mutableListOf<String>())
        content.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View) { seen += "+" }
            override fun onChildViewRemoved(parent: View?, child: View) { seen += "-" }
        })
        sdk.showSplashAd()
        Env.waitFor("splash dismissed") { seen == listOf("+", "-") }
        assertEquals(before, content.childCount)
    }

    @Test
    fun customizeAdShowsPingsAndOpensThePage() {
        start()
        // Malformed JSON is refused with a toast, and no dialog opens.
        sdk.showCustomizeAd("{bad")
        assertEquals("jsonData 格式错误", Env.toast())
        val url = Env.server.url()
        // Points every URL at the local server, so the exposure and click pings can be counted.
        sdk.showCustomizeAd("""{"req_id":"r1","ad":[{"tit":"标题","desc":"描述","icon":"i","closetype":1,
            "winurl":"$url/win","curl":"$url/land","apo":{"page":"p"},
            "monitors":{"s":["$url/show"],"c":["$url/click"]}}]}""")
        val dialog = Env.dialog()!!
        assertEquals("core.CustomizeAdDialog", dialog.javaClass.name)
        assertEquals("标题", dialog.findViewById<TextView>(com.cl.sdk.R.id.tv_title).text)
        Env.waitFor("exposure ping") { Env.requests("/win").isNotEmpty() }
        // Tapping the detail button sends the click monitor ping, opens WebViewActivity with the
        // ad's URLs and page as extras, and closes the dialog.
        dialog.findViewById<View>(com.cl.sdk.R.id.btn_detail).performClick()
        Env.waitFor("click ping") { Env.requests("/click").isNotEmpty() }
        val page = Env.nextStarted(main.get())!!
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // Joins the four extras in order: winurl, curl, the first show monitor under key s, and
        // apo.page.
        assertEquals("$url/win|$url/land|$url/show|p",
            listOf("winurl", "curl", "s", "page").joinToString("|") { page.getStringExtra(it)!! })
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun newUserAdIsARewardAdOfTheConfiguredType() {
        start()
        // isNews 1 marks a new user; lookNewsAd must set it back to 0 after the ad.
        sdk.isNews = 1
        sdk.lookNewsAd()
        Env.waitFor("new-user ad") { reports("endLookAd").isNotEmpty() }
        // The ad type is fetched with configKey news1AdType, and the server's answer here leads to
        // a rewarded video.
        assertEquals("news1AdType", Env.requests("/api/open/baseConfig/getBaseConfig").last().params["configKey"])
        assertEquals("rewardVideo", reports("startLookAd").single().params["adFormat"])
        assertEquals(0, sdk.isNews)
    }

    @Test
    fun adsAreRefusedBeforeInitAndBeforeLogin() {
        // Skips start(), so there is neither init nor a stored token.
        main = Env.launchMain()
        AppInteractive.showVideoAds("0")
        Env.settle(100)
        assertEquals("请先初始化SDK", Env.toast())
        Env.initSdk(main)
        // After init but without a token, the ad is refused as not logged in, and no startLookAd
        // is sent.
        AppInteractive.showInterstitialAds("0")
        Env.settle(100)
        assertEquals("未登录", Env.toast())
        assertTrue(reports("startLookAd").isEmpty())
    }
}
