// Stands in for the AgentWeb library (com.just.agentweb, not served): only the builder chain
// WebViewActivity calls, over a real android.webkit.WebView added to the given parent.
package com.just.agentweb

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

/** 页面容器：网页（可选顶部进度条）加进父布局；go(url) 加载页面 */
class AgentWeb private constructor(builder: AgentBuilder) {

    /** 持有真正的 WebView */
    class WebCreator(val webView: WebView)

    val webCreator: WebCreator

    init {
        val context = builder.activity
        val webView = WebView(context).apply {
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            webViewClient = WebViewClient() // 页内链接在本 WebView 中打开
        }
        val chrome = builder.chromeClient ?: WebChromeClient()
        val frame = FrameLayout(context)
        frame.addView(webView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        if (builder.indicator) {
            val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }
            frame.addView(bar, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (3 * context.resources.displayMetrics.density).toInt()))
            chrome.indicator = bar
        }
        webView.webChromeClient = chrome
        builder.parent!!.addView(frame, builder.layoutParams)
        webCreator = WebCreator(webView)
    }

    /**
     * This returns the same AgentWeb at once, while in the real library ready() gives a separate
     * pre-load object whose go(url) then returns the AgentWeb.
     */
    fun ready(): AgentWeb = this

    fun go(url: String): AgentWeb = apply { webCreator.webView.loadUrl(url) }

    class AgentBuilder internal constructor(internal val activity: Activity) {
        internal var parent: ViewGroup? = null
        internal var layoutParams: ViewGroup.LayoutParams? = null
        internal var indicator = false
        internal var chromeClient: WebChromeClient? = null

        fun setAgentWebParent(parent: ViewGroup, lp: ViewGroup.LayoutParams) = apply {
            this.parent = parent
            layoutParams = lp
        }

        /** 页面加载时在顶部显示进度条 */
        fun useDefaultIndicator() = apply { indicator = true }

        fun setWebChromeClient(client: WebChromeClient) = apply { chromeClient = client }

        fun createAgentWeb(): AgentWeb = AgentWeb(this)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = AgentBuilder(activity)
    }
}
