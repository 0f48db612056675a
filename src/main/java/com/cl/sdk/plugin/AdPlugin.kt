/*
 * Sets the contract that each ad network integration implements, so SDKPluginManager can drive it
 * through this base type alone. Ad setup, reward and interstitial display, and the six activity
 * lifecycle callbacks are abstract. Back press, display configuration, advertising IDs, splash and
 * balance are no-ops or blank defaults, overridden only where a network needs them.
 */
package com.cl.sdk.plugin

import android.app.Activity
import com.cl.sdk.bean.CLSDKInitDataADConfig
import com.cl.sdk.bean.TakuAdResultConfigBean
import callback.AdCallback
import callback.BalanceListener

abstract class AdPlugin {

    abstract fun adSource(): Int
    abstract fun initAd(activity: Activity,json: TakuAdResultConfigBean, adCallListener: AdCallback)

    abstract fun showRewardAd(
        activity: Activity,
        onAdClosed: AdCallback,
        x_pos: String?,
        gameUserId: String?,
        timeout: Int
    )

    abstract fun showInterstitialAd(
        activity: Activity,
        onAdClosed: AdCallback,
        x_pos: String?,
        timeout: Int
    )

    abstract fun onActivityCreated(activity: Activity)

    abstract fun onActivityDestroyed(activity: Activity)

    abstract fun onActivityPaused(activity: Activity)

    abstract fun onActivityResumed(activity: Activity)

    abstract fun onActivityStarted(activity: Activity)

    abstract fun onActivityStopped(activity: Activity)

    open fun onBackPressed(activity: Activity){

    }

    open fun adShowConfig(activity: Activity, result: CLSDKInitDataADConfig){

    }

    /**
     * An empty string means this plugin supplies no ID, and SDKPluginManager passes it on
     * unchanged.
     */
    open fun getOaid(): String {
        return ""
    }

    open fun getGaid(): String {
        return ""
    }

    open fun onShowSplashAd(activity: Activity) {}

    open fun updateBalance(
        activity: Activity,
        balanceListener: BalanceListener
    ) {

    }
}
