package com.cl.sdk

import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback

/**
 * After consent, decides whether to start the game. A config value of "1" with warnings shows the
 * dialog instead; any other value, a null result or a failure starts it.
 */
class SplashSimulatorCheckCallback(
    private val list: List<String>,
    private val activity: SplashActivity
) : NetworkCallback<ConfigData> {

    private fun startGameOnUi(activity: SplashActivity) {
        activity.startGame()
    }

    override fun onSuccess(result: ConfigData) {
        val configValue = result.result
        if (configValue != null) {
            if (configValue.configValue == "1") {
                if (list.isNotEmpty()) {
                    activity.showSimulatorDialog(list)
                } else {
                    // Ensure UI update runs on main thread
                    activity.runOnUiThread {
                        startGameOnUi(activity)
                    }
                }
            } else {
                activity.runOnUiThread {
                    startGameOnUi(activity)
                }
            }
        } else {
            activity.runOnUiThread {
                startGameOnUi(activity)
            }
        }
    }

    override fun onFailure(error: Throwable) {
        activity.runOnUiThread {
            startGameOnUi(activity)
        }
    }
}
