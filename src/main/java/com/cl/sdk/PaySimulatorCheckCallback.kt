package com.cl.sdk

import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback

/**
 * Chooses, after the config request, between warning about a simulator and going straight to
 * payment.
 */
class PaySimulatorCheckCallback(
    private val list: MutableList<String>,
    private val sdk: ClSdk,
    private val needRealName: Boolean,
    private val code: String,
    private val message: String,
) : NetworkCallback<ConfigData>{
    override fun onStart() {
        super.onStart()
    }

    override fun onSuccess(result: ConfigData) {
        // A null result returns without showing a dialog or pulling payment.
        val data = result.result ?: return
        // Only config value "1" with a non-empty list shows the warning. Every other value, and
        // any failure, pulls payment.
        when (data.configValue) {
            "1" -> {
                if (!list.isNullOrEmpty()){
                    sdk.showSimulatorDialog(list)
                }else{
                    sdk.pullPayment(needRealName,code,message)
                }
            }
            else -> sdk.pullPayment(needRealName,code,message)
        }
    }

    override fun onFailure(throwable: Throwable) {
        sdk.pullPayment(needRealName,code,message)
    }

    override fun onFinish() {
        super.onFinish()
    }
}
