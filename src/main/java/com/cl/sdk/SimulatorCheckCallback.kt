/*
 * Decides after a config lookup whether to show the simulator dialog. Only a configValue of "1"
 * with a non-empty simulatorList shows it; otherwise, or on failure, login continues.
 */
package com.cl.sdk

import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback

internal class SimulatorCheckCallback(
    private val simulatorList: List<String>,
    private val sdk: ClSdk
) : NetworkCallback<ConfigData> {

    override fun onSuccess(result: ConfigData) {
        // A null result takes neither branch.
        result.result?.run {
            if (configValue == "1" && simulatorList.isNotEmpty()) {
                sdk.showSimulatorDialog(simulatorList)
            } else {
                sdk.nextLogin()
            }
        }
    }

    override fun onFailure(error: Throwable) {
        sdk.nextLogin()
    }
}
