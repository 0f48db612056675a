/*
 * Loads the ad plugins listed in an encoded asset and fans SDK calls out to them. init reads,
 * decodes and parses the clconfig asset, saves channel, version and log settings, then calls
 * loadPlugin for each listed class name. loadPlugin builds each AdPlugin by reflection and caches
 * it in loadedPluginMap. Every other method forwards to the plugins in that map, so init must run
 * before ads or lifecycle events reach any plugin.
 */
package com.cl.sdk.plugin

import android.app.Activity
import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.cl.sdk.bean.Ad
import com.cl.sdk.bean.AdListBean
import com.cl.sdk.bean.CLSDKInitDataADConfig
import com.cl.sdk.bean.TakuAdResultConfigBean
import com.google.gson.Gson
import callback.AdCallback
import util.Base64Decoder
import util.SpHelper
import callback.BalanceListener
import app.dialog.AssetReader
import java.lang.reflect.Method

/**
 * There is one instance per process, built from the first Context passed to getInstance; later
 * contexts are ignored.
 */
class SDKPluginManager private constructor(private val context: Context) {

    private val TAG = "SDKPluginManager"

    /**
     * Keyed by class name, so a class listed twice is built once. HashMap order is undefined, and
     * it sets both the call order and which plugin the getters ask.
     */
    val loadedPluginMap: HashMap<String, AdPlugin> = HashMap()

    companion object {
        // Volatile plus the second null check inside synchronized means racing callers all get one
        // fully built instance.
        @Volatile
        private var instance: SDKPluginManager? = null

        fun getInstance(context: Context): SDKPluginManager {
            return instance ?: synchronized(this) {
                instance ?: SDKPluginManager(context).also { instance = it }
            }
        }
    }

    /**
     * Every plugin gets the same callback and arguments; with no plugins loaded, nothing runs and
     * the callback is never invoked from here.
     */
    fun showInterstitialAd(
        activity: Activity,
        onAdClosed: AdCallback,
        x_pos: String? = "0",
        timeout: Int = 60
    ) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.showInterstitialAd(activity, onAdClosed, x_pos, timeout)
        }
    }

    fun showRewardAd(
        activity: Activity,
        onAdClosed: AdCallback,
        x_pos: String? = "0",
        gameUserId: String? = "",
        timeout: Int = 60
    ) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.showRewardAd(activity, onAdClosed, x_pos, gameUserId, timeout)
        }
    }

    fun adShowConfig(activity: Activity, result: CLSDKInitDataADConfig) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.adShowConfig(activity, result)
        }

    }

    /**
     * Only the first plugin in map order is asked; 0 means none is loaded.
     */
    fun getAdSource(): Int {
        for (plugin in loadedPluginMap.values) {
            return plugin.adSource()
        }
        return 0
    }

    /**
     * Like getAdSource, this and getOaid ask only the first plugin and return empty when the map
     * is empty.
     */
    fun getGaid(): String {
        for (plugin in loadedPluginMap.values) {
            return plugin.getGaid()
        }
        return ""
    }

    fun getOaid(): String {
        for (plugin in loadedPluginMap.values) {
            return plugin.getOaid()
        }
        return ""
    }

    /**
     * Logs and returns early when the asset is missing or blank, ad_list is absent or ad_list is
     * empty.
     */
    fun init() {
        val json = AssetReader.readAssetText(context, "clconfig")
        if (json.isNullOrBlank()) {
            Log.e(TAG, "clconfig file is empty or missing")
            return
        } else {
            // Decoding runs outside the try, so an exception thrown here reaches the caller.
            val data = ConvertUtils.bytes2String(Base64Decoder.decode(json), "UTF-8")
            try {
                val result = Gson().fromJson(data, AdListBean::class.java)
                SpHelper.getInstance("cl_sdk").putString("cl_game_channel", result.channel)
                SpHelper.getInstance("cl_sdk").putString("cl_game_ver", result.game_ver)
                SpHelper.getInstance("cl_sdk").putBoolean("sdk_logcat", result.logcat)
                // The logcat flag gates LogUtils output, including loadPlugin's messages; the
                // Log.e calls here still print.
                val logConfig = LogUtils.getConfig()
                logConfig.setLogSwitch(result.logcat)
                logConfig.setConsoleSwitch(result.logcat)
                val adList: List<Ad>? = result.ad_list
                if (adList != null) {
                    if (adList.isEmpty()) {
                        Log.e(TAG, "ad_list is empty in config file")
                        return
                    }
                    // return@forEach skips only an entry with a null or blank class_name; a failed
                    // load is logged inside loadPlugin and the loop continues.
                    adList.forEach { item ->
                        if (item.class_name.isNullOrBlank()) {
                            Log.e(TAG, "Invalid class name in ad_list")
                            return@forEach
                        }
                        loadPlugin(item.class_name)
                    }
                } else {
                    Log.e(TAG, "ad_list node is missing in config file")
                }
            } catch (e: Exception) {
                Log.e(TAG, "JSON parse error: ${e.message}")
            }
        }
    }


    fun initAd(activity: Activity, json: TakuAdResultConfigBean, adCallListener: AdCallback) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.initAd(activity, json, adCallListener)
        }
    }


    /**
     * Returns the cached plugin for a known name. It returns null for a blank name or a class that
     * cannot be found, built or cast; only a real AdPlugin is stored.
     */
    fun loadPlugin(pluginName: String): AdPlugin? {
        if (loadedPluginMap.containsKey(pluginName)) {
            LogUtils.iTag(TAG, "Plugin $pluginName is already loaded.")
            return loadedPluginMap[pluginName]
        }

        if (pluginName.isBlank()) {
            LogUtils.iTag(TAG, "pluginName is null")
            return null
        }

        LogUtils.iTag(TAG, "loadPlugin: $pluginName")
        try {
            val clazz = Class.forName(pluginName)
            var plugin: AdPlugin? = null

            // Prefer a static getInstance(), fall back to the no-arg constructor
            try {
                // invoke(null) treats getInstance as static; an instance method or a throwing call
                // lands in the general catch with no constructor fallback.
                val method: Method = clazz.getDeclaredMethod("getInstance")
                method.isAccessible = true
                method.invoke(null).let { instance ->
                    plugin = instance as? AdPlugin
                }
            } catch (e: NoSuchMethodException) {
                try {
                    // Reached only when no getInstance is declared, and it needs an accessible
                    // no-argument constructor.
                    val instance = clazz.newInstance()
                    // as? gives null for an object that is not an AdPlugin, so that entry is
                    // skipped instead of throwing.
                    plugin = instance as? AdPlugin
                } catch (e: Exception) {
                    LogUtils.iTag(TAG, "glass.newInstance(): do not find $pluginName")
                }
            } catch (e: Exception) {
                LogUtils.iTag(TAG, "glass.getInstance(): do not find $pluginName")
            }

            if (plugin != null) {
                loadedPluginMap[pluginName] = plugin!!
                LogUtils.iTag(TAG, "Plugin $pluginName loaded successfully and stored in map.")
                return plugin
            }

        } catch (e: ClassNotFoundException) {
            LogUtils.iTag(TAG, "do not find $pluginName")
        }
        return null
    }


    /**
     * The host must call these lifecycle relays itself, because this class registers no lifecycle
     * listener.
     */
    fun onActivityCreated(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityCreated(activity)
        }
    }

    fun onActivityDestroyed(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityDestroyed(activity)
        }
    }

    fun onActivityPaused(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityPaused(activity)
        }
    }

    fun onActivityResumed(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityResumed(activity)
        }
    }

    fun onActivityStarted(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityStarted(activity)
        }
    }

    fun onActivityStopped(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onActivityStopped(activity)
        }
    }

    fun onBackPressed(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onBackPressed(activity)
        }
    }

    fun onShowSplashAd(activity: Activity) {
        loadedPluginMap.values.forEach { plugin ->
            plugin.onShowSplashAd(activity)
        }
    }

    /**
     * The same listener goes to every plugin, so each plugin that overrides updateBalance may
     * invoke it.
     */
    fun updateBalance(activity: Activity,balanceListener: BalanceListener){
        loadedPluginMap.values.forEach { plugin ->
            plugin.updateBalance(activity,balanceListener)
        }
    }


}
