/*
 * Decides after a config lookup whether payment proceeds or the simulator warning list is shown;
 * needRealName, code and message pass unchanged to pullPayment.
 */
package com.cl.sdk

import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback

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
        // Only config value "1" with a non-empty list shows the warning. Every other value, a null
        // result and any failure pull payment.
        val data = result.result ?: return sdk.pullPayment(needRealName,code,message)
        when (data.configValue) {
            "1" -> {
                // With value "1" but an empty list there is nothing to warn about, so payment
                // proceeds.
                if (!list.isNullOrEmpty()){
                    // This path does not call pullPayment here.
                    sdk.showSimulatorDialog(list)
                }else{
                    sdk.pullPayment(needRealName,code,message)
                }
            }
            else -> sdk.pullPayment(needRealName,code,message)
        }
    }

    /**
     * A failed lookup never blocks payment.
     */
    override fun onFailure(throwable: Throwable) {
        sdk.pullPayment(needRealName,code,message)
    }

    override fun onFinish() {
        super.onFinish()
    }
}
