/*
 * Adapts the Taku (AnyThink) ad SDK to the AdPlugin contract: it starts the SDK, preloads
 * rewarded-video and interstitial placements through the SDK's auto-load APIs, shows them on
 * request, and reports every start, click, close and reward to a remote stats service. initAd must
 * run first, because it fills takuConfig and every later call reads it; adShowConfig then
 * registers the auto loaders, and showRewardAd or showInterstitialAd poll readiness, optionally
 * wait, and show. The shared flags adLoading, adStatus, rewardGranted, noDelay and retryCount
 * carry one show cycle from the request through the SDK listeners into reportAdInfo. All
 * background work runs in one CoroutineScope, which onActivityDestroyed cancels and initAd
 * recreates.
 */
package com.cl.plugin.taku

import android.app.Activity
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import util.AdTipViewManager
import app.dialog.SecurityUtils
import com.anythink.china.api.ATChinaSDKHandler
import com.anythink.core.api.ATAdInfo
import com.anythink.core.api.ATDeviceUtils
import com.anythink.core.api.ATSDK
import com.anythink.core.api.ATSDKGlobalSetting
import com.anythink.core.api.ATSDKUtils
import com.anythink.core.api.AdError
import com.anythink.core.debugger.CoreDebuggerManager
import com.anythink.dlopt.api.ATApkManager
import com.anythink.interstitial.api.ATInterstitial
import com.anythink.interstitial.api.ATInterstitialAutoAd
import com.anythink.interstitial.api.ATInterstitialAutoEventListener
import com.anythink.interstitial.api.ATInterstitialAutoLoadListener
import com.anythink.rewardvideo.api.ATRewardVideoAd
import com.anythink.rewardvideo.api.ATRewardVideoAutoAd
import com.anythink.rewardvideo.api.ATRewardVideoAutoEventListener
import com.anythink.rewardvideo.api.ATRewardVideoAutoLoadListener
import com.anythink.splashad.api.ATSplashAd
import com.anythink.splashad.api.ATSplashAdExtraInfo
import com.anythink.splashad.api.ATSplashAdListener
import com.baidu.mobads.sdk.api.PromoteInstallManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.cl.sdk.bean.AdInfoData
import com.cl.sdk.bean.CLSDKInitDataADConfig
import com.cl.sdk.bean.CLSDKInitDataADConfigBean
import com.cl.sdk.bean.TakuAdInfoData
import com.cl.sdk.bean.TakuAdResultConfigBean
import com.cl.sdk.network.NetworkCallback
import com.cl.sdk.plugin.AdPlugin
import com.google.gson.reflect.TypeToken
import com.qq.e.comm.managers.setting.GlobalSetting
import callback.AdCallback
import callback.AdCloseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import util.SpHelper
import callback.BalanceListener
import org.json.JSONObject

class TakuAd : AdPlugin() {

    private val tag = "TakuAd"

    /**
     * Set only by initAd; any method that reads it before initAd has run throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var takuConfig: TakuAdResultConfigBean

    internal var rewardVideoAd: ATRewardVideoAd? = null

    private var interstitialAd: ATInterstitial? = null

    private var adConfig: CLSDKInitDataADConfigBean? = null

    internal var balanceListener: BalanceListener? = null

    private var oaid: String = ""

    private var apkManager: ATApkManager? = null

    private var promoteInstallManager: PromoteInstallManager? = null

    private var pullJob: Job? = null

    internal var adCallback: AdCallback? = null

    /**
     * Status sent as "status" in reports: 0 once a rewarded video starts, 1 if it closes before a
     * reward or play end, 2 after play end, reward, or any interstitial report.
     */
    internal var adStatus: Int = 0

    /**
     * True when the reward request's delay key was "-1"; it then stops the delayed "reward" report
     * in onRewardedVideoAdClosed.
     */
    internal var noDelay: Boolean = false

    /**
     * Set by onReward and cleared at each play start, so a "reward" report is sent only for the
     * video that actually granted one.
     */
    internal var rewardGranted: Boolean = false

    /**
     * Busy flag from the readiness poll until show, failure, close or give-up; while it is true,
     * both show entry points only toast and return.
     */
    internal var adLoading: Boolean = false

    private var splashAd: ATSplashAd? = null

    private var splashLayout: FrameLayout? = null

    /**
     * Counts readiness retries and is shared by the interstitial and rewarded paths; each show
     * request resets it to 0.
     */
    private var retryCount = 0

    private val maxRetryCount = 3

    /**
     * Scenario passed to the SDK show calls and reported as "scenarioId"; each show request
     * replaces it.
     */
    internal var scenarioId: Int = 60;

    /**
     * JSON object of string pairs from the last non-null actionType; reportAdInfo merges it into
     * every report's parameters.
     */
    private var actionTypeJson: String = ""

    /**
     * Background scope for all polling, delays and reports; cancelling its Job also ends pullJob,
     * because that job is its child.
     */
    internal var scope: CoroutineScope = CoroutineScope(
        Dispatchers.Default + Job().apply {
            invokeOnCompletion { }
        })

    internal var showId: String? = ""

    override fun initAd(
        activity: Activity, config: TakuAdResultConfigBean, adCallData: AdCallback
    ) {
        // Once onActivityDestroyed has cancelled the scope, launch would start nothing, so a fresh
        // scope is needed before the coroutines below.
        if (!scope.isActive) {
            // 如果之前的 scope 已被取消，创建一个新的
            scope = CoroutineScope(Dispatchers.Default + Job().apply {
                invokeOnCompletion { }
            })
        }
        // A stored "isOpenPhone" flag decides whether the GDT GlobalSetting may collect app
        // install status; it is set before the SDK starts.
        if (SpHelper.getInstance("cl_once_sdk").getBoolean("isOpenPhone")) {
            GlobalSetting.setEnableCollectAppInstallStatus(true)
        } else {
            GlobalSetting.setEnableCollectAppInstallStatus(false)
        }
        // Must be stored before the coroutine below is launched, because that coroutine reads the
        // video and screen placement ids from it.
        takuConfig = config
        ATSDK.init(activity.applicationContext, config.appId, config.appKey)
        ATSDK.start()
        // Only when the "sdk_logcat" preference is on: network logging, the integration check and
        // a device info dump to logcat.
        if (SpHelper.getInstance("cl_sdk").getBoolean("sdk_logcat")) {
            ATSDK.setNetworkLogDebug(true)
            // debug集成检查
            ATSDK.integrationChecking(activity)
            // 获取json形式的设备信息
            ATSDK.testModeDeviceInfo(activity) { s ->
                Log.d(tag, "deviceInfo: $s")
            }
        }

        // Tries to pull the OAID out of the debugger's device info by round-tripping it through
        // Gson into JSONObject; any missing key throws, is ignored, and leaves oaid as it was.
        CoreDebuggerManager.getInstance()
            .setDeviceInfoGetter(activity) { deviceInfo ->
                try {
                    val json = JSONObject(GsonUtils.toJson(deviceInfo))
                    oaid = json.getJSONObject("deviceInfoJsonObj").getJSONObject("nameValuePairs").getString("oaid")
                } catch (e: Exception) {
                }
            }
        ATSDK.getSDKVersionName()
        // Device ids go to the caller after 100 ms; after another 5000 ms the ad caches are
        // cleared for the current placements.
        scope.launch {
            delay(100)
            adCallData.onDeviceIdsReady(getOaid(), getGaid())
            delay(5000)
            ATSDKGlobalSetting.clearCache(
                takuConfig.video, ATRewardVideoAutoAd.checkValidAdCaches(takuConfig.video)
            )
            ATSDKGlobalSetting.clearCache(
                takuConfig.screen, ATInterstitialAutoAd.checkValidAdCaches(takuConfig.screen)
            )
            // When the configured interstitial placement differs from the stored one, the old
            // placement's cache is cleared and the new id is stored, so the next start compares
            // against it.
            if (!TextUtils.equals(takuConfig.screen, SpHelper.getInstance("cl_sdk").getString("taku_interstitial_ad_id"))) {
                ATSDKGlobalSetting.clearCache(
                    SpHelper.getInstance("cl_sdk").getString("taku_interstitial_ad_id"),
                    ATInterstitialAutoAd.checkValidAdCaches(SpHelper.getInstance("cl_sdk").getString("taku_interstitial_ad_id"))
                )
                SpHelper.getInstance("cl_sdk").put("taku_interstitial_ad_id", takuConfig.screen)
            }
            // Same check for the rewarded-video placement, kept under its own preference key.
            if (!TextUtils.equals(takuConfig.video, SpHelper.getInstance("cl_sdk").getString("taku_video_ad_id"))) {
                ATSDKGlobalSetting.clearCache(
                    SpHelper.getInstance("cl_sdk").getString("taku_video_ad_id"),
                    ATRewardVideoAutoAd.checkValidAdCaches(SpHelper.getInstance("cl_sdk").getString("taku_video_ad_id"))
                )
                SpHelper.getInstance("cl_sdk").put("taku_video_ad_id", takuConfig.video)
            }
        }

        // Built with listeners that do nothing; startPeriodicPull later uses promoteInstallManager
        // to show its dialog.
        apkManager = ATChinaSDKHandler.getATApkManager(activity)
        promoteInstallManager =
            PromoteInstallManager(activity, object : PromoteInstallManager.PromoteInstallListener {
                override fun onFail(errorMessage: String?) {
                }

                override fun onSuccess() {
                }
            })
        startPeriodicPull()
    }

    /**
     * Stores the "showAdKey_2" config and registers the auto loaders off the main thread; initAd
     * must have run first, because initShowAd reads takuConfig.
     */
    override fun adShowConfig(activity: Activity, result: CLSDKInitDataADConfig) {
        adConfig = result.showAdKey_2
        scope.launch {
            initShowAd(activity)
        }
    }

    private fun initShowAd(activity: Activity) {
        val localExtra: MutableMap<String, String> = mutableMapOf()
        localExtra["user_id"] = SpHelper.getInstance("cl_sdk").getString("gameUserId")
        localExtra["wechat_app_id"] = SpHelper.getInstance("cl_sdk").getString("wx_app_id")
        localExtra["user_custom_data"] = "4.0" + AppUtils.getAppVersionName() + "_" + SpHelper.getInstance("cl_sdk")
            .getString("cl_game_ver") + "_" + SpHelper.getInstance("cl_sdk").getString("cl_game_channel")
        ATInterstitialAutoAd.setLocalExtra(takuConfig.screen, localExtra)
        ATRewardVideoAutoAd.setLocalExtra(takuConfig.video, localExtra)
        ATRewardVideoAutoAd.init(
            activity,
            arrayOf(takuConfig.video),
            object : ATRewardVideoAutoLoadListener {
                override fun onRewardVideoAutoLoadFail(placementId: String?, adError: AdError?) {
                }

                // Each finished auto load resets the video placement's extras; this map has no
                // wechat_app_id entry.
                override fun onRewardVideoAutoLoaded(p0: String?) {
                    val localExtra: MutableMap<String, String> = mutableMapOf()
                    localExtra["user_id"] = SpHelper.getInstance("cl_sdk").getString("gameUserId")
                    localExtra["user_custom_data"] =
                        "4.0" + AppUtils.getAppVersionName() + "_" + SpHelper.getInstance("cl_sdk")
                            .getString("cl_game_ver") + "_" + SpHelper.getInstance("cl_sdk").getString("cl_game_channel")
                    ATRewardVideoAutoAd.setLocalExtra(takuConfig.video, localExtra)
                }
            })

        ATInterstitialAutoAd.init(
            activity,
            arrayOf(takuConfig.screen),
            object : ATInterstitialAutoLoadListener {
                override fun onInterstitialAutoLoadFail(placementId: String?, error: AdError?) {
                }

                // Same reset for the interstitial placement after each auto load, also without
                // wechat_app_id.
                override fun onInterstitialAutoLoaded(p0: String?) {
                    val localExtra: MutableMap<String, String> = mutableMapOf()
                    localExtra["user_id"] = SpHelper.getInstance("cl_sdk").getString("gameUserId")
                    localExtra["user_custom_data"] =
                        "4.0" + AppUtils.getAppVersionName() + "_" + SpHelper.getInstance("cl_sdk")
                            .getString("cl_game_ver") + "_" + SpHelper.getInstance("cl_sdk").getString("cl_game_channel")
                    ATInterstitialAutoAd.setLocalExtra(takuConfig.screen, localExtra)
                }

            })
    }

    /**
     * Polls readiness rather than loading directly. Each retry removes the placement, waits 3000
     * ms and calls itself, which re-adds it and launches a new check; the call returns at once, so
     * retryCount rises right after the launch.
     */
    private fun loadAutoInterstitialAd(activity: Activity, isDelay: Boolean, delayTime: String?) {
        ATInterstitialAutoAd.addPlacementId(arrayOf(takuConfig.screen))
        scope.launch {
            if (!ATInterstitialAutoAd.isAdReady(takuConfig.screen)) {
                // With maxRetryCount 3, counts 0, 1 and 2 each schedule a retry, and a fourth
                // failed check at count 3 gives up. That makes at most four checks, about 9
                // seconds apart in total.
                if (retryCount < maxRetryCount) {
                    LogUtils.iTag(tag, "插屏广告加载失败，进行手动加载")
                    adLoading = true
                    ATInterstitialAutoAd.removePlacementId(arrayOf(takuConfig.screen))
                    delay(maxRetryCount * 1000L)
                    loadAutoInterstitialAd(activity, isDelay, delayTime)
                    retryCount++
                } else {
                    LogUtils.iTag(tag, "插屏广告加载${retryCount}次失败，停止加载")
                    retryCount = 0
                    adLoading = false
                }
            } else {
                adLoading = true
                // delayTime holds whole seconds: "3" waits 3000 ms. A null delayTime gives no
                // wait.
                if (isDelay) {
                    // 有延迟参数，使用延迟加载
                    val delayMillis = delayTime?.toLong()?.times(1000) ?: 0L
                    delay(delayMillis)
                }
                // 直接调用 showInterstitialAutoAd
                showInterstitialAutoAd(activity)
            }
        }
    }

    /**
     * Works like loadAutoInterstitialAd for the video placement, but records noDelay and toasts
     * when it gives up; the wait path uses delayTime!!, so it relies on isDelay being true only
     * for a parsed positive key.
     */
    private fun loadRewardAutoAd(activity: Activity, isDelay: Boolean, delayTime: String?) {
        scope.launch {
            ATRewardVideoAutoAd.addPlacementId(arrayOf(takuConfig.video))
            noDelay = TextUtils.equals(delayTime, "-1")
            if (!ATRewardVideoAutoAd.isAdReady(takuConfig.video)) {
                if (retryCount < maxRetryCount) {
                    LogUtils.iTag(tag, "激励视频广告加载失败，进行手动加载")
                    adLoading = true
                    ATRewardVideoAutoAd.removePlacementId(arrayOf(takuConfig.video))
                    delay(maxRetryCount * 1000L)
                    loadRewardAutoAd(activity, isDelay, delayTime)
                    retryCount++
                } else {
                    LogUtils.iTag(tag, "激励视频广告加载${retryCount}次失败，停止加载")
                    // The toast is posted on the main thread because this coroutine runs on
                    // Dispatchers.Default.
                    withContext(Dispatchers.Main) {
                        ToastUtils.showLong("广告加载失败,请重试")
                    }
                    retryCount = 0
                    adLoading = false
                }
            } else {
                adLoading = true
                LogUtils.iTag(tag, "isAdReady 激励视频广告加载成功")
                if (isDelay) {
                    // 有延迟参数，使用延迟加载
                    val delayMillis = (delayTime!!.toLong() * 1000)
                    delay(delayMillis)
                }
                showRewardAutoAd(activity)
            }
        }
    }

    /**
     * Puts the tip, dialog tip and close views over whichever activity is on top, which may differ
     * from the one passed in. The close listener does nothing.
     */
    private fun showAdView(activity: Activity) {
        scope.launch {
            withContext(Dispatchers.Main) {
                AdTipViewManager.showAdTipView(ActivityUtils.getTopActivity())
                AdTipViewManager.showDialogAdTipView(ActivityUtils.getTopActivity())
                AdTipViewManager.showAdCloseView(ActivityUtils.getTopActivity(), object : AdCloseListener {
                    override fun onClose() {
                    }
                })
            }
        }
    }

    /**
     * Removes the three views added by showAdView by their tags; it is called when a rewarded
     * video fails to play or closes.
     */
    internal fun removeTipViews() {
        scope.launch {
            withContext(Dispatchers.Main) {
                AdTipViewManager.removeTipView(ActivityUtils.getTopActivity(), "dialog_tip")
                AdTipViewManager.removeTipView(ActivityUtils.getTopActivity(), "tip")
                AdTipViewManager.removeTipView(ActivityUtils.getTopActivity(), "close")
            }
        }
    }

    /**
     * Shows the ready interstitial for the current scenario. Its listener clears adLoading,
     * reports start, click and close with type "interstitial", and forwards show, reward and close
     * to adCallback.
     */
    private fun showInterstitialAutoAd(activity: Activity) {
        scope.launch {
            ATInterstitialAutoAd.show(activity, takuConfig.screen, scenarioId.toString(),
                object : ATInterstitialAutoEventListener() {
                    override fun onInterstitialAdShow(p0: ATAdInfo?) {
                        adLoading = false
                        // Each interstitial report sets adStatus to 2 inside reportAdInfo before
                        // the parameters are built.
                        p0?.let {
                            reportAdInfo(activity, it, "start", "interstitial")
                        }
                        p0?.let {
                            adCallback?.onAdShow(
                                AdInfoData(
                                    it.ecpm.toString(),
                                    it.encEcpmInfo.toString(),
                                    it.showId.toString(),
                                    it.networkPlacementId.toString(),
                                    it.adsourceId.toString(),// 广告源ID
                                    it.placementId.toString(),// 广告位ID
                                    it.secretId.toString(),
                                    it.networkName.toString(),// 渠道名称
                                    it.requestId.toString(),// 请求ID
                                )
                            )
                        }
                    }

                    override fun onInterstitialAdClicked(p0: ATAdInfo?) {

                        reportAdInfo(activity, p0, "click", "interstitial")
                    }

                    override fun onInterstitialAdClose(p0: ATAdInfo?) {
                        adLoading = false
                        if (p0 != null) {
                            reportAdInfo(activity, p0, "close", "interstitial")
                        }
                        adCallback?.onAdClosed()
                    }

                    override fun onInterstitialAdVideoStart(p0: ATAdInfo?) {
                    }

                    // An interstitial grants the reward when its video ends, not when it is
                    // closed.
                    override fun onInterstitialAdVideoEnd(p0: ATAdInfo?) {
                        adCallback?.onAdReward()
                    }

                    override fun onInterstitialAdVideoError(p0: AdError?) {
                        adLoading = false
                    }

                })
        }
    }

    /**
     * Shows the ready rewarded video; the listener moves adStatus 0 → 2 or 1 and raises
     * rewardGranted, which decide what the reports contain.
     */
    private fun showRewardAutoAd(activity: Activity) {
        scope.launch {
            ATRewardVideoAutoAd.show(activity, takuConfig.video, scenarioId.toString(),
                object : ATRewardVideoAutoEventListener() {
                    // Resets the per-show state before anything is reported, so that values left
                    // from an earlier show do not leak into this one's reports.
                    override fun onRewardedVideoAdPlayStart(info: ATAdInfo?) {
                        adLoading = false
                        rewardGranted = false
                        showId = info?.showId
                        adStatus = 0
                        showAdView(activity)
                        // 上报广告展示事件
                        if (info != null) {
                            reportAdInfo(activity, info, "start",)
                        }
                        info?.let {
                            adCallback?.onAdShow(
                                AdInfoData(
                                    it.ecpm.toString(),
                                    it.encEcpmInfo.toString(),
                                    it.showId.toString(),
                                    it.networkPlacementId.toString(),
                                    it.adsourceId.toString(),// 广告源ID
                                    it.placementId.toString(),// 广告位ID
                                    it.secretId.toString(),
                                    it.networkName.toString(),// 渠道名称
                                    it.requestId.toString(),// 请求ID
                                )
                            )
                        }
                    }

                    // Reaching the end counts as complete, so the close handler leaves adStatus at
                    // 2 and a "close" report is sent here as well as on close.
                    override fun onRewardedVideoAdPlayEnd(info: ATAdInfo?) {
                        adStatus = 2
                        if (info != null) {
                            reportAdInfo(activity, info, "close")
                        }
                    }

                    override fun onRewardedVideoAdPlayFailed(
                        error: AdError?,
                        info: ATAdInfo?,
                    ) {
                        adLoading = false
                        removeTipViews()
                    }

                    override fun onRewardedVideoAdPlayClicked(info: ATAdInfo?) {
                        reportAdInfo(activity, info, "click")
                    }

                    // If neither play end nor reward came first, adStatus becomes 1. Example: the
                    // user quits after 5 s, adStatus stays 0 and is changed to 1 before the close
                    // report.
                    override fun onRewardedVideoAdClosed(info: ATAdInfo?) {
                        adLoading = false
                        if (adStatus != 2) {
                            adStatus = 1
                        }
                        removeTipViews()
                        rewardVideoAd = null
                        // The close report is launched first and the reward report 500 ms later,
                        // only if a reward was granted and the key was not "-1";
                        // adCallback.onAdClosed runs at once without waiting for either.
                        scope.launch {
                            withContext(Dispatchers.Default) {
                                if (info != null) {
                                    reportAdInfo(activity, info, "close")
                                }
                                // 延迟 500 毫秒上报奖励
                                delay(500)
                                if (info != null && !noDelay && rewardGranted) {
                                    reportAdInfo(activity, info, "reward")
                                }
                            }
                        }
                        adCallback?.onAdClosed()
                    }

                    // Reward comes from the SDK callback; it marks the show complete and tells the
                    // caller right away, and the server is informed later from the close handler.
                    override fun onReward(info: ATAdInfo?) {
                        adStatus = 2
                        rewardGranted = true
                        adCallback?.onAdReward()
                    }
                })
        }
    }

    /**
     * Adds a full-screen container to the activity's content view and starts loading the
     * open-screen placement. It touches views, so it must run on the main thread; on no ad or on
     * dismiss the container is hidden and removed.
     */
    fun onLoadSplashAd(activity: Activity) {
        splashLayout = FrameLayout(activity)
        splashLayout!!.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        contentView.addView(splashLayout)
        splashAd = ATSplashAd(
            activity,
            takuConfig.openScreen,
            object : ATSplashAdListener {
                override fun onAdLoaded(p0: Boolean) {

                }

                override fun onNoAdError(p0: AdError?) {
                    splashLayout?.visibility = View.GONE
                    contentView.removeView(splashLayout)
                }

                override fun onAdShow(p0: ATAdInfo?) {
                }

                override fun onAdClick(p0: ATAdInfo?) {
                }

                override fun onAdDismiss(p0: ATAdInfo?, p1: ATSplashAdExtraInfo?) {
                    splashLayout?.visibility = View.GONE
                    contentView.removeView(splashLayout)
                }

                override fun onAdLoadTimeout() {
                }
            },
        )
        splashAd?.loadAd()
    }


    /**
     * Loads on the main thread, waits a fixed 1000 ms, and shows only if the splash ad is ready by
     * then; otherwise nothing is shown and the container stays until onNoAdError removes it.
     */
    override fun onShowSplashAd(activity: Activity) {
        super.onShowSplashAd(activity)
        scope.launch {
            withContext(Dispatchers.Main) { onLoadSplashAd(activity) }
            delay(1000)
            if (splashAd?.isAdReady() == true) {
                splashAd?.show(activity, splashLayout)
            }
        }
    }

    override fun showInterstitialAd(
        activity: Activity, onAdClosed: AdCallback, adKey: String?, scenarioId: Int
    ) {
        // Requests for a finishing activity or during an ongoing show cycle are dropped; the
        // second case only shows a toast.
        if (activity.isFinishing || activity.isDestroyed) return
        if (adLoading) {
            ToastUtils.showShort("广告加载中...")
            return
        }
        retryCount = 0
        this.scenarioId = scenarioId
        this.adCallback = onAdClosed
        // adKey is a delay in seconds: "5" waits 5 s before showing, while "0" or "-1" shows as
        // soon as it is ready. A null key throws at !!, and a non-number throws
        // NumberFormatException.
        when (adKey!!.toInt()) {
            in 1..Int.MAX_VALUE -> {
                // 有延迟参数，使用延迟加载
                loadAutoInterstitialAd(activity, true, adKey)
            }

            else -> {
                // 没有延迟参数，直接加载并展示
                loadAutoInterstitialAd(activity, false, adKey)
            }
        }
    }

    override fun showRewardAd(
        activity: Activity, onAdClosed: AdCallback, adKey: String?, actionType: String?, scenarioId: Int
    ) {
        if (activity.isFinishing || activity.isDestroyed) return
        if (adLoading) {
            ToastUtils.showShort("广告加载中...")
            return
        }
        retryCount = 0
        this.scenarioId = scenarioId
        // A null actionType keeps the previous value, so later reports can still carry extras from
        // an earlier request.
        if (actionType != null) {
            actionTypeJson = actionType
        }
        this.adCallback = onAdClosed
        // Same key rule as the interstitial; in addition, "-1" sets noDelay, which stops the
        // server reward report.
        when (adKey!!.toInt()) {
            in 1..Int.MAX_VALUE -> {
                // 有延迟参数，使用延迟加载
                loadRewardAutoAd(activity, true, adKey)
            }

            else -> {
                // 没有延迟参数，直接加载并展示
                loadRewardAutoAd(activity, false, adKey)
            }
        }
    }

    /**
     * Sent as "adSource" in every report.
     */
    override fun adSource(): Int {
        return 0
    }

    override fun getGaid(): String {
        return ATDeviceUtils.getGaid()
    }

    /**
     * Returns the OAID taken from debugger device info when one was found, otherwise asks
     * ATDeviceUtils and caches a non-empty answer.
     */
    override fun getOaid(): String {
        if (TextUtils.isEmpty(oaid)) {
            oaid = ATDeviceUtils.getOaid()
        }
        return oaid
    }

    override fun onActivityStarted(activity: Activity) {
        LogUtils.iTag(tag, "onActivityStarted")
    }

    override fun onActivityStopped(activity: Activity) {
        LogUtils.iTag(tag, "onActivityStopped  >>" + activity.componentName)
    }

    /**
     * Cancels the scope and its periodic pull; launches made before the next initAd start nothing,
     * and initAd replaces the cancelled scope.
     */
    override fun onActivityDestroyed(activity: Activity) {
        LogUtils.iTag(tag, "onActivityDestroyed")
        pullJob?.cancel()
        scope.coroutineContext.cancel()
        rewardVideoAd = null
        interstitialAd = null
        apkManager = null
        // 取消父 Job
        val job = scope.coroutineContext[Job]
        job?.cancel("Cleanup on destroy")
    }

    override fun onActivityPaused(activity: Activity) {
        LogUtils.iTag(tag, "onActivityPaused")
    }

    override fun onActivityResumed(activity: Activity) {
        LogUtils.iTag(tag, "onActivityResumed")
    }

    override fun onActivityCreated(activity: Activity) {
        LogUtils.iTag(tag, "onActivityCreated")

    }

    /**
     * Shows the promote-install dialog every 180 s until pullJob or the scope is cancelled; the
     * first dialog comes only after the first full wait.
     */
    private fun startPeriodicPull() {
        pullJob = scope.launch {
            while (isActive) {
                delay(180000) // 180秒
                promoteInstallManager?.showPromoteInstallDialog()
            }
        }
    }

    override fun onBackPressed(activity: Activity) {
        super.onBackPressed(activity)
    }

    /**
     * The stored listener receives the rewritten balance JSON from successful reward reports.
     */
    override fun updateBalance(activity: Activity, balanceListener: BalanceListener) {
        this.balanceListener = balanceListener
    }


    /**
     * Builds and sends one stats report; the action picks the endpoint ("reward", "click",
     * "close", anything else means start). Nothing is sent when data is null.
     */
    private fun reportAdInfo(activity: Activity, data: ATAdInfo?, action: String, type: String = "rewardVideo") {
        scope.launch {
            val reportUrl = when (action) {
                "reward" -> "https://adreport.example/api/auth/lookAdStats/adUpdateRedAmount"
                "click" -> "https://adreport.example/api/auth/lookAdStats/clickAd"
                "close" -> "https://adreport.example/api/auth/lookAdStats/endLookAd"
                else -> "https://adreport.example/api/auth/lookAdStats/startLookAd"
            }
            // For interstitials, adStatus is forced to 2 before it is read into "status" below.
            if (type == "interstitial") {
                adStatus = 2
            }
            var extraParams: Map<String, String> = mapOf()
            // The local val type inside the try shadows the parameter only there; "adFormat" below
            // still reads the parameter, such as "interstitial" or "rewardVideo".
            if (actionTypeJson.isNotEmpty()) {
                try {
                    // A parse error is logged and leaves extraParams empty, so the report is still
                    // sent without extras.
                    val type = object : TypeToken<Map<String, String>>() {}.type
                    extraParams = GsonUtils.fromJson<Map<String, String>>(actionTypeJson, type) ?: mapOf()
                } catch (e: Exception) {
                    LogUtils.eTag(tag, "解析 actionType 失败", e)
                }
            }
            if (data != null) {
                val ecpm = data.ecpm.toString()
                val networkFirmId = data.networkFirmId.toString()
                // Sign input joins user id, WeChat id, network firm id and eCPM with underscores,
                // for example "u1_w1_8_12.5". It is passed to SecurityUtils.aesEncrypt, and the
                // result goes through SecurityUtils.md5 to give "sign".
                val signPlain = SpHelper.getInstance("cl_sdk").getString("gameUserId") + "_" + SpHelper.getInstance("cl_sdk").getString("wechatId") + "_" + networkFirmId + "_" + ecpm
                val sediment = SecurityUtils.aesEncrypt(signPlain)
                // 基础参数，始终存在
                val params = mutableMapOf(
                    "gameUserId" to SpHelper.getInstance("cl_sdk").getString("gameUserId"),
                    "wechatId" to SpHelper.getInstance("cl_sdk").getString("wechatId"),
                    "adId" to data.showId.toString(),// 流水号ID
                    "networkFirmId" to networkFirmId,// 渠道Id
                    "networkPlacementId" to data.networkPlacementId.toString(),
                    "takuPlacementId" to data.placementId.toString(),// 广告位ID
                    "adSourceId" to data.adsourceId.toString(),// 广告源ID
                    "adFormat" to type,
                    "sourceAdType" to data.adSourceAdType.toString(),
                    "ecpm" to ecpm,
                    "encEcpmInfo" to data.encEcpmInfo.toString(),
                    "secretId" to data.secretId.toString(),
                    "publisherRevenue" to data.publisherRevenue.toString(),
                    "status" to adStatus.toString(),// 广告状态
                    "channel" to SpHelper.getInstance("cl_sdk").getString("cl_game_channel"),
                    "gameVersionId" to SpHelper.getInstance("cl_sdk").getString("cl_game_ver"),
                    "oaid" to getOaid(),
                    "gaId" to getGaid(),
                    "usdRate" to ATSDKUtils.getUsdChangeToRmbRate().toString(),
                    "androidId" to SpHelper.getInstance("cl_sdk").getString("device_androidId"),
                    "imei" to SpHelper.getInstance("cl_sdk").getString("device_imei"),
                    "ip" to SpHelper.getInstance("cl_sdk").getString("device_ip"),
                    "userAgent" to SpHelper.getInstance("cl_sdk").getString("device_ua"),
                    "sign" to SecurityUtils.md5(sediment),
                    "appVersion" to AppUtils.getAppVersionName(),
                    "adchannel" to data.networkName.toString(),// adchannel渠道名称
                    "scenarioId" to scenarioId.toString(),// 场景ID
                    "adSource" to adSource().toString()// 渠道标识
                )

                // 添加额外参数（如果存在）
                if (extraParams.isNotEmpty()) {
                    // putAll runs last, so an extra key that matches a base key, such as "status",
                    // replaces the base value.
                    params.putAll(extraParams)
                }

                // The stored token is sent with the request; the gameVersion argument comes from
                // the extras and is empty when they have none.
                val token = SpHelper.getInstance("cl_sdk").getString("token")

                TakuAdInfoData.fetchData(scope,
                    reportUrl,
                    params,
                    token,
                    if (extraParams.isNotEmpty()) extraParams["gameVersion"].orEmpty() else "",// 版本号
                    object : NetworkCallback<TakuAdInfoData> {
                        override fun onSuccess(data: TakuAdInfoData) {
                            // Only a code of 200 on a "reward" report reaches balanceListener;
                            // other codes and failures are dropped without notice.
                            if (data.code == 200) {
                                if (action == "reward") {
                                    val json = GsonUtils.toJson(data.result)
                                    // The keys are renamed by plain text replacement over the
                                    // whole JSON string, so any value that contains
                                    // "curAddBalance" or "curAddRedAmount" is changed too.
                                    var modifiedJson = json.replace("curAddBalance", "addBalanceValue")
                                    modifiedJson = modifiedJson.replace("curAddRedAmount", "addRedPacketValue")
                                    balanceListener?.onBalanceUpdate(modifiedJson)
                                }
                            }
                        }

                        override fun onFailure(error: Throwable) {
                        }
                    })
            }
        }
    }
}
