/*
 * Hosts a full-screen web page in an AgentWeb view and runs one of two flows chosen by the
 * activeType extra. When activeType is "1", a 60-second CountDownTimer and the title callback both
 * feed refreshText. refreshText returns cfgId with result code 2001 once the timer has finished
 * and three distinct page titles have been counted. For any other value, the activity fires a GET
 * at the s extra and hands the page extra to another app through ACTION_VIEW. Back navigation
 * walks the web history before closing, and onDestroy cancels the timer.
 */
package com.cl.sdk

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.just.agentweb.AgentWeb
import com.cl.sdk.network.NetworkCallback
import app.request.HttpMethod
import app.request.NetworkManager
import app.request.RequestConfig
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

class WebViewActivity : AppCompatActivity() {

    companion object IntentFactory {
        /**
         * Only an activeType of exactly "1" gives the countdown flow; any other value falls into
         * the branch that reads s and page, which this factory does not put.
         */
        fun createIntent(context: Context, activeType: String, cfgId: String, curl: String): Intent {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("activeType", activeType)
                putExtra("cfgId", cfgId)
                putExtra("curl", curl)
            }
            return intent
        }

        /**
         * No activeType is put here, so in onCreate a null activeType never equals "1" and these
         * intents always take the request-and-open branch.
         */
        fun createWinIntent(context: Context, winurl: String, curl: String,s:String,page:String): Intent {
            val intent = Intent(context, WebViewActivity::class.java).apply {
                putExtra("winurl", winurl)
                putExtra("curl", curl)
                putExtra("s", s)
                putExtra("page", page)

            }
            return intent
        }
    }

    private lateinit var webView: AgentWeb
    private lateinit var toolbar: TextView
    private lateinit var tvCountDowView: TextView
    private lateinit var tvClose: TextView
    private lateinit var activity: Activity
    private lateinit var webContainer: FrameLayout
    private var cfgId: String? = ""
    private var countDownTimer: CountDownTimer? = null
    private val tag = "WebViewActivity"

    private var timeUp = false
    private var articleCount = 0
    private var completed = false
    private var startTime = 0L
    /* ---------- 状态 ---------- */
    private val visitedTitles = mutableSetOf<String>()   // 已计数过的标题
    /**
     * Starts at 60 and is overwritten on each tick; totalMillis below is derived once at
     * construction, so it stays 60,000 as this value falls.
     */
    private var remainingSeconds = 60
    private val totalMillis = remainingSeconds * 1000L
    private val targetCount = 3
    /* ---------- 判断标题是否有效 ---------- */
    private fun isValidTitle(title: String?) =
        title != null && title != "示例新闻" && !title.contains("正在跳转")
    private fun refreshText() {

        // Both conditions must hold: with 3 titles counted and 40 s left, only the progress text
        // changes and completion waits for onFinish; if the timer ends first, the next new valid
        // title completes the task from onReceivedTitle.
        if (articleCount >= targetCount && timeUp) {          // ← 唯一完成条件
            countDownTimer?.cancel()
            tvCountDowView.text = "任务完成！"
            val result = Intent().apply { putExtra("cfgId", cfgId) }
            setResult(2001,result)
            completed = true
        } else {
            // Example: 45 s left and one counted article shows the seconds part with 45 followed
            // by 1/3; at 0 the seconds part is left out.
            val sec = if (remainingSeconds == 0) "还需浏览" else "还需浏览：${remainingSeconds}秒 和"
            tvCountDowView.text = "$sec${articleCount}/${targetCount} 篇文章"
        }
    }

    /* ---------- Chrome 回调 ---------- */
    private val chromeClient = object : com.just.agentweb.WebChromeClient() {
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)

            // 更新标题栏
            toolbar.text = title

            // Each title counts once: a page reporting title A twice, then B and C, yields
            // articleCount 3. Titles rejected by isValidTitle are not counted, though the toolbar
            // still shows them.
            if (isValidTitle(title) && !visitedTitles.contains(title)) {
                title?.let { visitedTitles.add(it) }// 记下这篇文章
                articleCount++        // +1
                refreshText()
            }
        }
    }

    /* ---------- 生命周期 ---------- */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cl_web_activity)
        this.startTime = System.currentTimeMillis()
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        // 设置全屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window?.setDecorFitsSystemWindows(false)
            val controller = window?.insetsController
            controller?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            controller?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            window?.decorView?.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
            window?.setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
        }
        toolbar = findViewById(R.id.toolbar_title)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { onBackClick(it) }
        tvClose = findViewById<TextView>(R.id.tv_close)
        tvClose.setOnClickListener { onCloseClick(it) }

        activity=this
        tvCountDowView = findViewById<TextView>(R.id.tvCountdown)
        webContainer = findViewById<FrameLayout>(R.id.web_container)
        val curl = intent.getStringExtra("curl")
        val type = intent.getStringExtra("activeType")
        cfgId = intent.getStringExtra("cfgId")
        // go(curl!!) throws if the curl extra is missing. The chrome client is attached before
        // loading, so title counting starts with the first page.
        webView = AgentWeb.with(this)
            .setAgentWebParent(webContainer, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
            .useDefaultIndicator()
            .setWebChromeClient(chromeClient)
            .createAgentWeb()
            .ready()
            .go(curl!!)
        val cookieManager = CookieManager.getInstance()
        // Third-party cookies are enabled on the WebView that AgentWeb created, reached through
        // webCreator rather than through the AgentWeb wrapper.
        cookieManager.setAcceptThirdPartyCookies(webView.webCreator.webView, true)

        if (TextUtils.equals(type , "1")) {
            tvCountDowView.visibility = View.VISIBLE
            startCountdown()
        } else {

            var winurl = intent.getStringExtra("winurl")
            var s = intent.getStringExtra("s")
            val page = intent.getStringExtra("page")
            // This branch needs the s and page extras that createWinIntent puts. The request runs
            // asynchronously while the external page opens at once, on top of this activity, which
            // is not finished.
            requestUrl(s!!)
            openExternal(page!!)
        }



    }


    /* ---------- 返回按钮 / 系统返回 ---------- */

    private fun onBackClick(view: View) {
        if (webView.webCreator.webView.canGoBack()) {
            webView.webCreator.webView.goBack()
        } else {
            finish()
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun startCountdown() {
        countDownTimer = object : CountDownTimer(totalMillis, 1000) {
            // millis counts down from about 60,000; integer division floors it, so 29,800 ms gives
            // 29 and reveals the close text. The close text stays visible after that.
            override fun onTick(millis: Long) {
                timeUp = false
                remainingSeconds = (millis / 1000).toInt()

                if (remainingSeconds <=30) {
                    tvClose.visibility = View.VISIBLE
                }
                refreshText()
            }

            // Only here does timeUp become true; onTick keeps resetting it to false while the
            // timer is still ticking.
            override fun onFinish() {
                timeUp = true
                refreshText()
            }
        }.also { it.start() }
    }


    /**
     * Branches are tested in order: web history first, then a 5,000 ms guard measured from
     * startTime. With no history, a press at 3 s does nothing and a press at 6 s closes.
     */
    override fun onBackPressed() {
        when (true) {
            webView.webCreator.webView.canGoBack() ->
                webView.webCreator.webView.goBack()
            (System.currentTimeMillis() - startTime >= 5_000) ->
                super.onBackPressed()
            else -> {/* <5 s 拦截 */}
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onDestroy() {
        // Cancelling stops onTick and onFinish from touching the views of a destroyed activity.
        countDownTimer?.cancel()
        super.onDestroy()
    }

    fun requestUrl(url: String) {
        // Empty strings and anything not beginning with http, such as a relative path, return
        // without a request; https URLs pass because they share the prefix.
        if (url.isNullOrEmpty() || !url.startsWith("http")) return
        lifecycleScope.launch {
            // 1. 构建请求
            val request = RequestConfig.RequestBuilder()
                .url(url)
                .method(HttpMethod.GET)
                .enabled(false)
                .build()

            // 2. 发送请求
            NetworkManager.sendRequest(
                scope = MainScope(),
                request = request,
                callback = RequestCallback(),
                clazz = String::class.java
            )
        }
    }

    private fun openExternal(rawUrl: String) {
        // If no app can handle the URI, the exception is swallowed and the activity stays as it
        // is.
        try {
            startActivity(Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(rawUrl) })
        } catch (_: ActivityNotFoundException) {            /* 忽略 */
        }
    }

    /**
     * Both callbacks ignore their input, so the request's outcome never reaches the UI or the
     * activity result.
     */
    private class RequestCallback : NetworkCallback<String> {
        override fun onSuccess(result: String) {

        }

        override fun onFailure(error: Throwable) {

        }
    }
}
