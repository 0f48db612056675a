/*
 * Shows one customized ad in a borderless dialog built from a layout, filling its texts from the
 * first entry of the ad data. A click on the content area or the detail button goes to the
 * listener and then closes the dialog; the close button only closes it. Exposure is reported from
 * show(), so the listener has to be set before show() for that report to arrive.
 */
package core

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.TextView
import com.cl.sdk.R
import com.cl.sdk.bean.CustomizeAdData

/**
 * 自定义广告弹窗：展示 ad[0] 的标题、描述和图标地址；显示时回调曝光（winurl），点击内容或按钮回调点击后关闭
 */
class CustomizeAdDialog(activity: Activity, private val customizeAdData: CustomizeAdData) : Dialog(activity) {

    interface OnAdListener {
        fun onAdClick(customizeAdData: CustomizeAdData)
        fun onAdExposure(winurl: String)
    }

    private var listener: OnAdListener? = null

    fun setListener(listener: OnAdListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature is requested before setContentView, since Android rejects window
        // features once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.cl_ad_view_layout)
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Only index 0 is read, so ad must hold at least one entry.
        val ad = customizeAdData.ad[0]
        findViewById<TextView>(R.id.tv_title).text = ad.tit
        findViewById<TextView>(R.id.tv_desc).text = ad.desc
        findViewById<TextView>(R.id.iv_icon).text = ad.icon
        val click = View.OnClickListener {
            listener?.onAdClick(customizeAdData)
            dismiss()
        }
        findViewById<View>(R.id.rl_content).setOnClickListener(click)
        findViewById<View>(R.id.btn_detail).setOnClickListener(click)
        // closetype：0 禁用关闭按钮，1 启用
        findViewById<View>(R.id.iv_close).apply {
            visibility = if (ad.closetype == 1) View.VISIBLE else View.GONE
            setOnClickListener { dismiss() }
        }
    }

    override fun show() {
        super.show()
        listener?.onAdExposure(customizeAdData.ad[0].winurl)
    }
}
