/*
 * Shows a server error message in a dialog that appears only while the given activity exists and
 * is not finishing. Its agree button dismisses it, and the message can be changed before or after
 * showing.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.blankj.utilcode.util.Utils
import com.cl.sdk.R

/**
 * 服务端错误提示弹窗（cl_conten_dialog），消息可在 show() 之后设置。
 */
class ErrorDialog(private val activity: Activity?) : Dialog(activity ?: Utils.getApp()) {

    private val view = layoutInflater.inflate(R.layout.cl_conten_dialog, null)

    init {
        setContentView(view)
        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener { dismiss() }
    }

    // 没有前台界面时无处显示
    override fun show() {
        if (activity == null || activity.isFinishing) return
        super.show()
    }

    fun setMessage(message: String) {
        view.findViewById<TextView>(R.id.tv_content).text = message
    }
}
