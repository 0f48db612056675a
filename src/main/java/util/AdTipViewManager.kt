/*
 * Adds and removes overlay views on the activity's android.R.id.content FrameLayout. There is a
 * tip bar and a tip box, both showing the ad_tip text from the cl_sdk preferences, and a close
 * button placed at the stored close_view_x/close_view_y offsets. Every view goes through add,
 * which first removes any child with the same tag, so calling a show method twice still leaves one
 * view per tag. removeTipView takes a view off again by that tag. A null activity makes each show
 * method return without doing anything.
 */
package util

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import callback.AdCloseListener
import com.cl.sdk.R

/**
 * 激励视频播放时盖在广告页上的提示条、提示框和关闭按钮（按 tag 增删，均在主线程调用）
 * 文案与关闭按钮位置来自初始化下发的 cl_sdk 配置：ad_tip、close_view_x/close_view_y（dp）、close_is_show
 */
object AdTipViewManager {

    /**
     * A getter, so each access builds a new SpHelper for the cl_sdk file instead of keeping one in
     * a field.
     */
    private val sp get() = SpHelper.getInstance("cl_sdk")

    /** 顶部提示条 */
    fun showAdTipView(activity: Activity?) = showTip(activity, R.layout.cl_ad_tip_layout, "tip")

    /** 提示框 */
    fun showDialogAdTipView(activity: Activity?) = showTip(activity, R.layout.cl_ad_txt_layout, "dialog_tip")

    /** close_is_show 为 "1" 时在配置位置显示关闭按钮，点击后移除自身并回调 onClose */
    fun showAdCloseView(activity: Activity?, listener: AdCloseListener) {
        // Only the exact string "1" shows the button; a missing key reads as "" and keeps it
        // hidden.
        if (activity == null || sp.getString("close_is_show") != "1") return
        // Inflating against the content FrameLayout without attaching gives the view
        // FrameLayout.LayoutParams, which the margin cast below relies on.
        val view = inflate(activity, R.layout.cl_ad_close_layout)
        val density = activity.resources.displayMetrics.density
        (view.layoutParams as FrameLayout.LayoutParams).apply {
            // The stored values are dp, so a close_view_x of "12" on a density-2.0 screen gives a
            // 24 px left margin; a missing or unparsable value falls back to 0.
            leftMargin = ((sp.getString("close_view_x").toFloatOrNull() ?: 0f) * density).toInt()
            topMargin = ((sp.getString("close_view_y").toFloatOrNull() ?: 0f) * density).toInt()
        }
        view.setOnClickListener {
            // Removes the view by its tag, not by reference, and only then notifies the listener.
            removeTipView(activity, "close")
            listener.onClose()
        }
        add(activity, view, "close")
    }

    fun removeTipView(activity: Activity?, tag: String) {
        val content = activity?.findViewById<FrameLayout>(android.R.id.content) ?: return
        content.findViewWithTag<View>(tag)?.let { content.removeView(it) }
    }

    /** 无提示文案时不显示 */
    private fun showTip(activity: Activity?, layout: Int, tag: String) {
        val tip = sp.getString("ad_tip")
        // An empty or unset ad_tip hides both the tip bar and the tip box.
        if (activity == null || tip.isEmpty()) return
        val view = inflate(activity, layout)
        view.findViewById<TextView>(R.id.tv_tip_text).text = tip
        add(activity, view, tag)
    }

    private fun inflate(activity: Activity, layout: Int): View =
        LayoutInflater.from(activity).inflate(layout, activity.findViewById(android.R.id.content), false)

    /** 同一 tag 只保留一个 */
    private fun add(activity: Activity, view: View, tag: String) {
        // Removing any old view with the same tag first keeps at most one view of each kind on
        // screen.
        removeTipView(activity, tag)
        view.tag = tag
        activity.findViewById<FrameLayout>(android.R.id.content).addView(view)
    }
}
