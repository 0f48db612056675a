/*
 * Shows an approved withdrawal's details in a dialog that back presses and outside touches cannot
 * close. The confirm button calls the listener but does not dismiss, leaving closing to the
 * listener. The message is cached, so text set before onCreate is applied when the view is built.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.cl.sdk.R

/**
 * 提现审核通过弹窗：显示提现信息，点击确认交给监听器（由它确认收款并关闭弹窗）
 */
class WithdrawDialog(activity: Activity) : Dialog(activity) {

    interface ClickListener {
        fun onClick()
    }

    private var listener: ClickListener? = null
    private var message: String? = null
    private var tvMoney: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_payment_tip_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // 只能通过确认按钮关闭
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        tvMoney = findViewById<TextView>(R.id.tv_money).apply { text = message }
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { listener?.onClick() }
    }

    /** 可在 show() 之前或之后调用 */
    fun setMessage(msg: String) {
        message = msg
        // tvMoney is null until onCreate runs, so an early call only stores the text, and onCreate
        // applies it later.
        tvMoney?.text = msg
    }

    fun setConfirmListener(listener: ClickListener) {
        this.listener = listener
    }
}
