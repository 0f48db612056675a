/*
 * Shows a payment confirmation dialog and calls wxConfirmPayment once the user confirms.
 */
package com.cl.sdk

import app.dialog.PaymentConfirmDialog

fun ClSdk.confirmPaymentCoroutine(
    payId: String,
    payInfo: String
){
    val mPaymentConfirmDialog = PaymentConfirmDialog(activity)
    mPaymentConfirmDialog.show()
    // 设置确认回调
    mPaymentConfirmDialog.setOnConfirmListener(object : PaymentConfirmDialog.ConfirmListener {
        override fun onClick() {
            // The arguments go payInfo first and payId second, the reverse of this function's
            // parameter order.
            wxConfirmPayment(payInfo, payId)
        }
    })
}
