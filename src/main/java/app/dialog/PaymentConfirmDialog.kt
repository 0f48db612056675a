/*
 * Shows a payment tip in a dialog with a transparent background that back presses and outside
 * touches cannot close. Its button first dismisses the dialog and then calls the confirm listener,
 * if one was set.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.cl.sdk.R

/**
 * 确认微信支付结果弹窗：“已完成支付”关闭弹窗并通知监听器
 */
class PaymentConfirmDialog(activity: Activity) : Dialog(activity) {

    interface ConfirmListener {
        fun onClick()
    }

    /**
     * Read at click time, so the listener can be set at any point before the button is tapped.
     */
    private var listener: ConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_payment_tip2_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            dismiss()
            listener?.onClick()
        }
    }

    fun setOnConfirmListener(listener: ConfirmListener) {
        this.listener = listener
    }
}
