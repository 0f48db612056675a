/*
 * Starts SDK initialization by running two worker-scope tasks in parallel: one collects device
 * info and the other requests the ad init configuration, whose response InitResultCallback
 * handles. The function suspends until both tasks finish.
 */
package com.cl.sdk

import android.app.Activity
import com.cl.sdk.bean.TakuAdResult
import com.cl.sdk.plugin.SDKPluginManager
import kotlinx.coroutines.async
import util.SpHelper

internal suspend fun ClSdk.runStartInit(activity: Activity) {
        val sdk = this@runStartInit
        val sdkPluginManager = SDKPluginManager.getInstance(activity)
        val pluginMap = sdkPluginManager.loadedPluginMap
        val deviceJob = sdk.workerScope.async {
            sdk.deviceInfo = sdk.getDeviceInfo()
        }
        val initJob = sdk.workerScope.async {
            // Version and channel fall back to "1" when unset, and adSource comes from the plugin
            // manager.
            val param = mapOf(
                "gameVersionId" to SpHelper.getInstance("cl_sdk").getString("cl_game_ver", "1"),
                "channel" to SpHelper.getInstance("cl_sdk").getString("cl_game_channel", "1"),
                "adSource" to sdkPluginManager.getAdSource().toString()
            )
            TakuAdResult.fetchData(
                sdk.scope,
                param,
                InitResultCallback(pluginMap, sdk, activity)
            )
        }
        // await rethrows any exception thrown inside the task.
        deviceJob.await()
        initJob.await()
}
