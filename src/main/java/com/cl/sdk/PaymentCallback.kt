/*
 * Shows withdrawal-approval dialogs from a payment query: each returned item that carries info
 * gets its own WithdrawDialog on the UI thread, with its confirm button wired to a
 * WithdrawConfirmListener; a null or empty list and any failure produce nothing.
 */
package com.cl.sdk

import app.dialog.SecurityUtils
import app.dialog.WithdrawDialog
import com.cl.sdk.bean.PaymentData
import com.cl.sdk.bean.Result
import com.cl.sdk.network.NetworkCallback
import util.SpHelper

/**
 * 支付信息回调实现
 */
class PaymentCallback(private val sdk: ClSdk) : NetworkCallback<PaymentData> {

    override fun onSuccess(result: PaymentData) {
        result.result?.let { paymentList ->
            if (paymentList.isEmpty()) return

            // Items are not deduplicated, so a list of three items with info opens three dialogs
            // at once.
            paymentList.forEach { paymentItem ->
                paymentItem.info?.let { info ->
                    sdk.activity.runOnUiThread {
                        showWithdrawDialog(sdk, paymentItem, info)
                    }
                }
            }
        }
    }

    override fun onFailure(error: Throwable) {
        // 支付信息获取失败
    }

    companion object {
        private fun showWithdrawDialog(sdk: ClSdk, paymentItem: Result, info: String) {
            WithdrawDialog(sdk.activity).apply {
                show()
                setMessage(
                    "${SpHelper.getInstance("cl_sdk").getString("nickName")}" +
                            " ，您${SecurityUtils.formatDate(paymentItem.withdrawTime)}的" +
                            "提现审核（${paymentItem.amount}元）已通过!"
                )
                // The listener is handed this dialog so that a confirm click can dismiss it.
                setConfirmListener(WithdrawConfirmListener(sdk, info, paymentItem, this))
            }
        }
    }
}
