/*
 * Shows a fixed title and text in the shared content layout, filling the views in onCreate when
 * the dialog is first created. The agree button dismisses the dialog.
 */
package app.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.TextView
import com.cl.sdk.R

/**
 * 显示配置文本（用户协议 / 隐私政策）：标题 + 可滚动内容，确认关闭。
 */
class MessageDialog(
    activity: Activity,
    private val title: String,
    private val content: String
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_conten_dialog)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_agree).setOnClickListener { dismiss() }
    }
}
