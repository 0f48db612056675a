/*
 * Handles the withdrawal dialog's confirm click by calling confirmPayment with true, the stored
 * info and the item's id, then dismissing that dialog.
 */
package com.cl.sdk

import app.dialog.WithdrawDialog
import com.cl.sdk.bean.Result

/**
 * 提现确认监听器实现
 */
class WithdrawConfirmListener(
    private val sdk: ClSdk,
    private val info: String,
    private val resultItem: Result,
    private val dialog: WithdrawDialog
) : WithdrawDialog.ClickListener {

    override fun onClick() {
        sdk.confirmPayment(true, info, resultItem.id)
        dialog.dismiss()
    }
}
