/*
 * Keeps one ClSdk per Activity as the SDK's entry point: init reads the packaged config, registers
 * listeners and starts the plugin manager, tracker and permission check. Login, ad, payment and
 * account calls each launch work on workerScope that passes a request and a callback object to a
 * data fetcher, and those callbacks reenter this instance's internal methods. Lifecycle events of
 * the owning Activity are forwarded to SDKPluginManager and drive the online-time heartbeat. State
 * is shared between fields and the "cl_sdk" and "cl_once_sdk" SpHelper stores. Most entry points
 * need isInitSuccess, and ads and logoff also need isLogin.
 */
package com.cl.sdk

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.WindowManager
import android.webkit.WebSettings
import android.widget.Toast
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import callback.AdCallback
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.ToastUtils
import com.cl.sdk.bean.AdInfoData
import com.cl.sdk.bean.AdListBean
import com.cl.sdk.bean.CLSDKInitData
import com.cl.sdk.bean.CLSDKInitDataADConfig
import com.cl.sdk.bean.CommentData
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.bean.CustomizeAdData
import com.cl.sdk.bean.LoginData
import com.cl.sdk.bean.Payment
import com.cl.sdk.bean.PaymentData
import com.cl.sdk.bean.RealNameData
import com.cl.sdk.bean.UpApp
import com.cl.sdk.plugin.SDKPluginManager
import com.google.gson.JsonIOException
import com.google.gson.JsonParser
import com.google.gson.JsonSyntaxException
import com.hjq.permissions.permission.base.IPermission
import com.tencent.bugly.crashreport.CrashReport
import core.AdType
import app.dialog.AssetReader
import app.dialog.CacheManager
import core.CustomizeAdDialog
import core.DeviceIdHelper
import app.dialog.RealNameDialog
import app.dialog.SecurityUtils
import app.dialog.SimulatorDetector
import device.OaidHelper
import interceptor.PermissionTipInterceptor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import callback.LoginCallback
import callback.LogoutCallback
import callback.ActiveCallback
import listener.ActivityCallback
import callback.BalanceListener
import callback.InitCallback
import app.dialog.NetworkMonitor
import app.request.NetworkManager
import permission.PermissionCallback
import permission.PermissionRequester
import permissionlist.PermissionUtil
import tracker.Tracker
import trackerconfig.TrackerConfig
import util.Base64Decoder
import util.ScreenHelper
import util.SpHelper
import util.VibrateHelper
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.WeakHashMap

/**
 * SDK核心管理类，封装SDK初始化逻辑和生命周期管理
 */
class ClSdk private constructor(activity: Activity) : DefaultLifecycleObserver {

    /** 日志标签 */
    val TAG = "ClSdk"

    /** IO工作协程作用域，随Activity销毁而取消 */
    val workerScope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** 主线程协程作用域，用于发起网络请求 */
    val scope: CoroutineScope = MainScope()

    /** 初始化回调接口，用于向调用方返回SDK初始化结果 */
    var initCallBackLister: InitCallback? = null
    /**
     * Replaced by every login call; logout() delivers onLogout to whichever callback was stored
     * last, so it stays null until login has been called once.
     */
    var accountCallBackLister: LoginCallback? = null
    /**
     * Receives a configuration id either from onActivityResult or, at the next app start, from the
     * "cfgId" value left in preferences; set by activeType.
     */
    var mActiveTypeListener: ActiveCallback? = null
    var clsdkInitDataADConfig: CLSDKInitDataADConfig? = null

    var isShowRealName: Boolean = true

    /** 弱引用Activity，避免内存泄漏 */
    private val weakActivity = WeakReference(activity)

    /** 获取Activity */
    internal val activity: Activity get() = weakActivity.get()!!

    /** 获取ApplicationContext */
    internal val appContext: Context
        get() = activity.applicationContext

    // SDK运行状态标志
    /** 初始化成功标志 */
    var isInitSuccess = false

    /** 用户登录状态标志 */
    var isLogin = false

    /** 是否广告中 */
    private var isAdShowing = false

    /**
     * Interval in seconds between online-time reports, kept as a string; the heartbeat loop resets
     * a blank value to "60" and stops on "-1".
     */
    var heartTime = "60"
    /**
     * Joined with the stored gameUserId in the eventParam of several reports and sent as the
     * deviceId field of every reportData call.
     */
    var deviceId = ""
    /**
     * Replaced by the map built in getDeviceInfo once its OAID callback fires, then completed with
     * gaId and oaid in requestInitData before it is sent.
     */
    var deviceInfo = mutableMapOf<String, String>()
    // 触摸事件计数
    private var singleTouchCount = 0
    /**
     * These fields mirror counters persisted under "touch_single_count" and "touch_multi_count";
     * each touch reloads the stored value, so counts carry across restarts.
     */
    private var multiTouchCount = 0
    // 触摸点击监听标志位
    private var isTouchListenerInitialized = false
    /**
     * A persisted touch count that reaches 20 triggers one report, after which that counter goes
     * back to 0.
     */
    private val REPORT_THRESHOLD = 20

    private val ioDispatcher = Dispatchers.IO

    /** 登录失效与网络状态监听，各只留一个：再次初始化时替换，销毁时注销 */
    private var logoutListener: NetworkManager.NetworkListener? = null
    private var networkStateListener: NetworkMonitor.NetworkStateListener? = null

    // 权限相关常量（按SDK版本区分权限列表）
    private val PHONE_STORAGE_PERMISSIONS = listOf(
        PermissionUtil.getPhonePermission(),
        PermissionUtil.getMediaStoragePermission()
    )
    /**
     * checkSDKPermission uses this pair below API 33 and PHONE_STORAGE_PERMISSIONS from API 33 on;
     * LOCATION_PERMISSIONS is added in both cases.
     */
    private val STORAGE_PERMISSIONS_PRE_TIRAMISU = listOf( // API <33 适用
        PermissionUtil.getReadStoragePermission(),
        PermissionUtil.getWriteStoragePermission()
    )
    private val LOCATION_PERMISSIONS = listOf(
        PermissionUtil.getLocationPermission(),
    )

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, compared with the time stored under
     * "requestPermissions" to decide whether to ask for permissions again.
     */
    private val PERMISSION_RETRY_INTERVAL = 24 * 60 * 60 * 1000L // 24小时（毫秒）

    // 动态权限列表（根据SDK版本和业务需求动态构建）
    private var requestPermissions: MutableList<IPermission> = mutableListOf()

    /**
     * Weights and times are stored as strings and parsed with Integer.parseInt or toLong only when
     * used: the skip values feed showAdsWeighting, the return values feed showBackAd, and
     * returnTime is in seconds.
     */
    var skipScreeWeight: String = "1"
    var skipVideoWeight: String = "99"
    var skipDelayTime: String = "0"
    var returnTime: String = "30"
    var returnScreeWeight: String = "50"
    var returnVideoWeight: String = "50"
    var screenWeight: String = "10"
    var videoWeight: String = "90"
    var videoDelayTime: String = "0"


    /**
     * 1 or 2 selects the "news1AdType" or "news2AdType" config key in lookNewsAd; any other value
     * shows nothing. Set by pullPayment and checked again on every app start.
     */
    var isNews = 0
    /**
     * Overwritten by news_ad_type whenever init finds a non-blank clconfig asset.
     */
    private var newsAdType = 2


    /**
     * showPrivacyDialog maps each value to the config key it fetches.
     */
    enum class PrivacyDialogType {
        USER_AGREE,          // 用户协议（对应 userAgree）
        PRIVACY_POLICY     // 隐私政策（对应 privacyPolicy）
    }

    /**
     * 手动调用SDK初始化方法
     */
    fun init(isFullScreen: Boolean = true, initCallBackLister: InitCallback) {
        // Cache clearing, update check and the touch listener start before the config asset is
        // read, so they never see the channel or version stored below.
        cacheClearing()
        appUpdate()
        linstenerClick()
        if (isFullScreen) {
            activity.runOnUiThread {
                setupWindow()
            }
        }
        // The asset text is Base64; it is decoded to a UTF-8 JSON string before parsing. With a
        // missing or blank asset the stored channel and version keep their earlier values.
        val json = AssetReader.readAssetText(activity, "clconfig")
        if (!json.isNullOrBlank()) {
            val jsonString = ConvertUtils.bytes2String(Base64Decoder.decode(json), "UTF-8")

            val bean = GsonUtils.fromJson(jsonString, AdListBean::class.java)
            newsAdType = bean.news_ad_type
            // Persisting these lets later calls such as requestLogin, reportData and getDeviceInfo
            // read the channel and game version from preferences instead of from this bean.
            SpHelper.getInstance("cl_sdk")
                .put("cl_game_channel", bean.channel)
            SpHelper.getInstance("cl_sdk")
                .put("cl_game_ver", bean.game_ver)
            SpHelper.getInstance("cl_sdk")
                .put("cl_game_sub", bean.game_sub)
            SpHelper.getInstance("cl_sdk")
                .put("sdk_logcat", bean.logcat)
        }
        // The callback is stored before any listener is registered, and removeListeners runs
        // before the new adapter is added, so a second init swaps the old listeners for new ones
        // instead of stacking them.
        this.initCallBackLister = initCallBackLister
        removeListeners()
        NetworkManager.addListener(DialogCallbackAdapter(initCallBackLister).also { logoutListener = it })

        // Plugin initialization is switched to the main thread; an exception thrown there is
        // turned into onFailure on the UI thread instead of escaping the worker scope.
        workerScope.launch {
            try {
                // 主线程初始化插件
                withContext(Dispatchers.Main) {
                    SDKPluginManager.getInstance(appContext).init()
                }
            } catch (e: Exception) {
                activity.runOnUiThread {
                    initCallBackLister.onFailure("Init process crashed: " + e.message)
                }
            }
        }

        // 注册网络监听器
        NetworkMonitor.addListener(object : NetworkMonitor.NetworkStateListener {
            override fun onConnected() {
            }

            // Every disconnect event reports a failure to the same init callback, so the caller
            // may get onFailure long after init returned.
            override fun onDisconnected() {
                activity.runOnUiThread {
                    initCallBackLister.onFailure("网络连接失败")
                }
            }
        }.also { networkStateListener = it })


        // Runs the environment check with its defaults: no device-id flag, empty info and empty
        // order id, handled by PaySimulatorCheckCallback.
        checkSimulator()

        try {
            // The tracker starts on a plain thread rather than in a scope, so onDestroy does not
            // cancel it.
            val asyncInit = Thread {
                initTracker()
            }
            asyncInit.start()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The permission job is posted to the UI thread after everything else in init has been
        // started.
        activity.runOnUiThread { checkPermissionJob(this) }
    }

    /**
     * 设置窗口安全标志及刘海屏模式
     */
    private fun setupWindow() {
        // FLAG_SECURE keeps the window's content out of screenshots and screen recordings.
        val window = activity.window
        window.addFlags(
            WindowManager.LayoutParams.FLAG_SECURE
        )
        // From API 29, NEVER keeps the window out of the display-cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // 29+
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
    }

    //初始化统计
    private fun initTracker() {
        //开启日志
        if (SpHelper.getInstance("cl_sdk").getBoolean("sdk_logcat")) {
            // Logging is enabled only when the stored "sdk_logcat" flag is true; otherwise
            // Tracker.init runs with whatever config it already has.
            val config = TrackerConfig()
            config.setLogEnabled(true)
            Tracker.setConfig(config)
        }
        Tracker.init(appContext, activity)
    }

    /**
     * 启动触摸事件监听
     */
    private fun linstenerClick() {
        // The flag is per instance, so each Activity gets its own listener only once.
        if (isTouchListenerInitialized) return
        val currentActivity = weakActivity.get()
        if (currentActivity != null) {
            // Only ACTION_DOWN and ACTION_POINTER_DOWN are counted. Moves and ups map to null and
            // are ignored.
            currentActivity.window.decorView.rootView.setOnTouchListener { _, event ->
                val touchType = when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> "single"
                    MotionEvent.ACTION_POINTER_DOWN -> "multi"
                    else -> null
                }
                if (touchType != null) {
                    handleTouchEvent(touchType)
                }
                // Returning false leaves the touch unconsumed, so normal view handling is not
                // affected.
                false
            }
            isTouchListenerInitialized = true
        }
    }

    /**
     * 累计触摸次数并持久化
     */
    private fun handleTouchEvent(touchType: String) {
        // Example: a stored single count of 19 becomes 20, checkReportThreshold reports "count:20"
        // and sets the field to 0, and the put that follows stores that 0. A stored 5 is simply
        // saved as 6.
        when (touchType) {
            "single" -> {
                singleTouchCount = SpHelper.getInstance("cl_sdk").getInt("touch_single_count", 0) + 1
                checkReportThreshold(touchType, singleTouchCount)
                SpHelper.getInstance("cl_sdk").put("touch_single_count", singleTouchCount)
            }

            "multi" -> {
                multiTouchCount = SpHelper.getInstance("cl_sdk").getInt("touch_multi_count", 0) + 1
                checkReportThreshold(touchType, multiTouchCount)
                SpHelper.getInstance("cl_sdk").put("touch_multi_count", multiTouchCount)
            }

            else -> return
        }
    }

    /**
     * 触摸次数达到阈值时上报并清零
     */
    private fun checkReportThreshold(touchType: String, count: Int) {
        // The threshold check runs before the new count is saved. That order lets the reset
        // written here agree with the value handleTouchEvent stores next.
        if (count >= REPORT_THRESHOLD) {
            reportData(
                "touch_event",
                eventName = when (touchType) {
                    "single" -> "single_touch"
                    "multi" -> "multi_touch"
                    else -> "unknown_touch"
                },
                eventParam = "count:$count"
            )
            when (touchType) {
                "single" -> {
                    singleTouchCount = 0
                    SpHelper.getInstance("cl_sdk").put("touch_single_count", 0)
                }

                "multi" -> {
                    multiTouchCount = 0
                    SpHelper.getInstance("cl_sdk").put("touch_multi_count", 0)
                }
            }
        }
    }

    /**
     * 生命周期：通知插件Activity创建
     */
    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        // Every lifecycle override forwards the event to the plugin manager with the current
        // Activity.
        SDKPluginManager.getInstance(appContext).onActivityCreated(activity)
    }

    /**
     * 生命周期：取消协程并通知插件Activity销毁
     */
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // After cancel, any later launch on workerScope or scope finishes without running, so
        // calls made on this instance after destruction do no background work.
        workerScope.cancel()
        // Removing the entry makes the next getInstance for an Activity build a fresh ClSdk.
        instances.remove(activity)

        SDKPluginManager.getInstance(appContext).onActivityDestroyed(activity)
        scope.cancel()

        removeListeners()
    }

    /**
     * Unregisters only the listeners this instance registered last; a null field, as before the
     * first init, is skipped.
     */
    private fun removeListeners() {
        logoutListener?.let { NetworkManager.removeListener(it) }
        networkStateListener?.let { NetworkMonitor.removeListener(it) }
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        SDKPluginManager.getInstance(appContext).onActivityPaused(activity)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Returning to the Activity clears the ad flag and starts the heartbeat, which itself does
        // nothing unless the user is logged in and not already counted as foreground.
        isAdShowing = false
        startHeartbeat()
        SDKPluginManager.getInstance(appContext).onActivityResumed(activity)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        SDKPluginManager.getInstance(appContext).onActivityStarted(activity)
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        SDKPluginManager.getInstance(appContext).onActivityStopped(activity)
    }

    /**
     * 初始化Bugly崩溃上报
     */
    internal fun buglyReport() {
        // The Bugly setup coroutine is run on the main thread.
        workerScope.launch {
            withContext(Dispatchers.Main) {
                buglyInitCoroutine()
            }
        }
    }

    /**
     * 后台清理缓存
     */
    private fun cacheClearing() {
        // Cache clearing runs on the IO scope, so init does not wait for it.
        workerScope.launch {
            CacheManager.clearAppCache(activity, true)
        }
    }

    /**
     * 启动应用更新检测协程
     */
    private fun appUpdate() {
        try {
            // The update check hands its result to UpdateCallback, which receives this instance.
            workerScope.launch {
                UpApp.fetchData(scope, UpdateCallback(this@ClSdk))
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Time of the last accepted startInit call; 0 means none yet, so the first call always passes
     * the check below.
     */
    private var lastInitClickTime = 0L

    /**
     * 启动初始化协程
     */
    @SuppressLint("MissingPermission")
    private fun startInit(activity: Activity) {
        // 获取当前时间戳（毫秒级）
        val currentTime = System.currentTimeMillis()
        // 限制初始化间隔为10秒（避免快速重复点击）
        val remainingSeconds = (10_000L - (currentTime - lastInitClickTime)) / 1000
        // Integer division sets the window: 8,500 ms after the last call gives (10,000 − 8,500) /
        // 1000 = 1 and is rejected, while 9,500 ms gives 0 and proceeds.
        if (remainingSeconds > 0) return
        lastInitClickTime = currentTime

        // 启动异步操作流程
        try {
            workerScope.launch {
                // runStartInit receives the Activity passed in here, not the weakly held one.
                runStartInit(activity)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 初始化数据获取成功
     */
    internal fun handleInitSuccess(data: CLSDKInitData) {
        try {
            workerScope.launch {
                // The success work is given both the init data and this instance.
                handleInitSuccessTask(data, this@ClSdk)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Rebuilds the permission list, asks for it at most once per 24 hours (or on first run), and
     * then starts init; for channel "1" on later rounds the request is deferred to login. Every
     * path except the immediate request ends in startInit, and that path calls startInit from both
     * permission outcomes.
     */
    internal fun checkSDKPermission(activity: Activity) {
        // 每次调用都需要清空集合并重新填充
        requestPermissions.clear()
        // 根据API级别动态适配存储权限
        val storagePermissions =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // API 33+（Android 13+）
                // API 33 and above uses the phone and media-storage pair; older versions use read
                // and write storage.
                PHONE_STORAGE_PERMISSIONS
            } else {
                STORAGE_PERMISSIONS_PRE_TIRAMISU
            }
        // 加载存储权限
        requestPermissions.addAll(storagePermissions)
        // 加载基础权限
        requestPermissions.addAll(LOCATION_PERMISSIONS)
        // 根据开关加载定位权限
        if (SpHelper.getInstance("cl_once_sdk").getBoolean("isOpenPhone")) {
            // Fine and coarse location are added only when the "isOpenPhone" flag in "cl_once_sdk"
            // is true.
            requestPermissions.add(PermissionUtil.getAccessFineLocationPermission())
            requestPermissions.add(PermissionUtil.getAccessCoarseLocationPermission())
        }
        // 检查是否需要重新请求权限（首次请求或超过24小时）
        val lastRequestTime = SpHelper.getInstance("cl_sdk")
            .getLong("requestPermissions")
        // True once more than 86,400,000 ms have passed since the stored request time.
        val shouldRetryPermission = (System.currentTimeMillis() - lastRequestTime) > PERMISSION_RETRY_INTERVAL
        // 是否需要请求权限
        val isFirstPermissionRequest = SpHelper.getInstance("cl_once_sdk")
            .getBoolean("cl_sdk_permissions", true) || shouldRetryPermission
        // The "cl_sdk_permissions" flag is true until a permission result has been received, so a
        // first run always enters this branch.
        if (isFirstPermissionRequest) {
            // The timestamp is written before the channel decision, so the 24-hour wait restarts
            // even when the request is deferred to login.
            SpHelper.getInstance("cl_sdk")
                .put("requestPermissions", System.currentTimeMillis())
            // 判断渠道是否为1
            val isKjy = TextUtils.equals(
                SpHelper.getInstance("cl_sdk").getString("cl_game_channel"),
                "1"
            )
            // 非该渠道或首次请求，立即请求权限；否则延后到登录时请求
            if (!isKjy || SpHelper.getInstance("cl_once_sdk")
                    .getBoolean("cl_sdk_permissions", true)
            ) {
                // Requests run in unchecked mode through PermissionTipInterceptor, and init
                // continues the same way whether permissions are granted or denied.
                PermissionRequester.with(activity)
                    .permissions(requestPermissions)
                    .unchecked()
                    .interceptor(PermissionTipInterceptor())
                    .request(object : PermissionCallback {
                        override fun onGranted(
                            permissions: MutableList<IPermission>,
                            allGranted: Boolean
                        ) {
                            SpHelper.getInstance("cl_once_sdk")
                                .put("cl_sdk_permissions", false)
                            startInit(activity)
                        }

                        override fun onDenied(
                            permissions: MutableList<IPermission>,
                            doNotAskAgain: Boolean
                        ) {
                            SpHelper.getInstance("cl_once_sdk")
                                .put("cl_sdk_permissions", false)
                            startInit(activity)
                        }
                    })
                // Returning here keeps startInit from running twice; the permission callbacks
                // start it instead.
                return // 已发起权限请求，直接返回
            } else {
                // With channel "1" on a retry round, the request waits for login(LoginCallback),
                // which reads this flag.
                loginRequestPermissions = true
            }
        }
        startInit(activity)
    }

    private var lastLoginClickTime = 0L
    private var loginRequestPermissions = false
    /**
     * Minimum gap between accepted login(LoginCallback) calls; a call within 3,000 ms of the last
     * accepted one is dropped without feedback.
     */
    private val CLICK_INTERVAL = 3_000L // 点击间隔3秒

    /**
     * 启动登录流程
     */
    fun login(inviteCode: String, accountCallBackLister: LoginCallback) {
        // The callback is stored even when the call is refused, so a later logout still reaches
        // it.
        this.accountCallBackLister = accountCallBackLister
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // 获取当前时间戳（毫秒级）
        val currentTime = System.currentTimeMillis()
        // 限制登录间隔为3秒（避免快速重复点击）
        if (currentTime - lastLoginClickTime < CLICK_INTERVAL) return

        // The invite-code path goes straight to requestLogin with an empty WeChat code, without
        // the deferred permission request or the simulator check used by the other overload.
        requestLogin(inviteCode, "")
    }

    /**
     * 启动登录流程
     */
    fun login(accountCallBackLister: LoginCallback) {
        // Like the invite-code overload, the callback is stored before the init check.
        this.accountCallBackLister = accountCallBackLister
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }
            return
        }

        // 限制登录间隔为3秒（避免快速重复点击）
        if (System.currentTimeMillis() - lastLoginClickTime < CLICK_INTERVAL) return
        // The time is recorded before the permission request, so a second call while the
        // permission dialog is open falls inside the 3,000 ms gap.
        lastLoginClickTime = System.currentTimeMillis()


        // 初始化时延后的权限请求在登录时发起
        if (loginRequestPermissions) {
            // Runs only when checkSDKPermission put off the request; both outcomes clear
            // "cl_sdk_permissions" and go on to startLogin.
            PermissionRequester.with(activity)
                .permissions(requestPermissions)
                .unchecked()
                .interceptor(PermissionTipInterceptor())
                .request(object : PermissionCallback {
                    override fun onGranted(
                        permissions: MutableList<IPermission>,
                        allGranted: Boolean
                    ) {
                        // 无论权限结果如何，都不再下次尝试，直接开始登录
                        SpHelper.getInstance("cl_once_sdk")
                            .put("cl_sdk_permissions", false)
                        startLogin()

                    }

                    override fun onDenied(
                        permissions: MutableList<IPermission>,
                        doNotAskAgain: Boolean
                    ) {
                        // 无论权限结果如何，都不再下次尝试，直接开始登录
                        SpHelper.getInstance("cl_once_sdk")
                            .put("cl_sdk_permissions", false)
                        startLogin()
                    }
                })
        } else {
            startLogin()
        }
    }

    /**
     * Collects simulator warnings on the IO scope, then fetches the "checkSimulator" config;
     * SimulatorCheckCallback receives the warnings and this instance.
     */
    private fun startLogin() {
        workerScope.launch {
            val simulatorSignals = SimulatorDetector(activity).getWarnings()
            ConfigData.fetchData(
                scope,
                "checkSimulator",
                SimulatorCheckCallback(simulatorSignals, this@ClSdk))
        }
    }

    /**
     * 当前订单号
     */
    private var currentOrderId: String? = null

    /** 重载方法，简化广告显示调用（无激励监听） */
    fun showAd(adType: AdType) {
        showAd(adType, "0")
    }

    /** 重载方法，简化广告显示调用（无激励监听） */
    fun showAd(adType: AdType, delayTime: String) {
        // The convenience overloads fill in 60 for intensity, "0" for delay, "" for action type
        // and null for the callback before reaching the private showAd.
        showAd(adType, delayTime, "", 60)
    }

    /** 重载方法 */
    fun showAd(adType: AdType, adCallback: AdCallback?, adIntensity: Int) {
        showAd(adType, "0", adCallback, "", adIntensity)
    }

    /** 重载方法 */
    fun showAd(adType: AdType, delayTime: String, adIntensity: Int = 60) {
        showAd(adType, delayTime, "", adIntensity)
    }

    /** 重载方法 */
    fun showAd(adType: AdType, delayTime: String, actionType: String) {
        showAd(adType, delayTime, null, actionType, 60)
    }

    /** 重载方法 */
    fun showAd(adType: AdType, delayTime: String, actionType: String, adIntensity: Int) {
        showAd(adType, delayTime, null, actionType, adIntensity)
    }

    /** 重载方法 */
    fun showAd(
        adType: AdType, delayTime: String, actionType: String, adCallback: AdCallback?, adIntensity: Int,
    ) {
        showAd(adType, delayTime, adCallback, actionType, adIntensity)
    }

    /**
     * 广告调度 统一广告展示流程启动和状态处理
     * @param adType 广告类型
     * @param delayTime 广告延迟播放，默认为0（立即播放）
     * @param adCallback 广告回调
     * @param actionType 动作类型
     * @param adIntensity 广告播放权重
     */
    @SuppressLint("WrongConstant")
    private fun showAd(
        adType: AdType,
        delayTime: String = "0",
        adCallback: AdCallback? = null,
        actionType: String = "",
        adIntensity: Int = 60,
    ) {
        // Every public showAd path passes these two checks, so a refused call only shows a toast
        // and does not update the ad click time.
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }

            return
        }

        if (!isLogin) {
            activity.runOnUiThread {
                Toast.makeText(activity, "未登录", Toast.LENGTH_SHORT).show()
            }
            return
        }


        startLoadingAd(adType, delayTime, actionType, adCallback, adIntensity)
    }

    private var lastAdClickTime = 0L
    private val AD_CLICK_INTERVAL = 10_000L // 点击间隔10秒
    /**
     * 启动广告展示
     * @param adType 广告类型
     * @param delayTime 广告延迟播放，默认为0（立即播放）
     * @param actionType 动作类型
     * @param adCallback 广告回调
     * @param adIntensity 广告播放权重
     */
    private fun startLoadingAd(adType: AdType, delayTime: String, actionType: String, adCallback: AdCallback?, adIntensity: Int) {
        val currentTime = System.currentTimeMillis()

        // With 10,000 ms between ads, a call 3,500 ms after the last gives 6,500 / 1000 = 6 and
        // shows the "retry in 6 seconds" toast; after 9,001 ms the result is 0 and the ad
        // proceeds.
        val remainingSeconds = (AD_CLICK_INTERVAL - (currentTime - lastAdClickTime)) / 1000
        if (remainingSeconds > 0) {
            activity.runOnUiThread {
                ToastUtils.showShort("请${remainingSeconds}秒后重试")
            }
            return
        }
        // The click time is recorded before the ad type is checked, so every type starts the
        // 10-second wait.
        lastAdClickTime = currentTime

        isAdShowing = true

        when (adType) {
            AdType.INTERSTITIAL -> {
                // The wrapper callbacks clear isAdShowing on close and then pass each event on to
                // the caller's optional callback.
                SDKPluginManager.getInstance(appContext).showInterstitialAd(activity, object : AdCallback {
                    override fun onAdShow(data: AdInfoData) {
                        super.onAdShow(data)
                        adCallback?.onAdShow(data)
                    }

                    override fun onAdReward() {
                        super.onAdReward()
                        adCallback?.onAdReward()
                    }

                    override fun onAdClosed() {
                        isAdShowing = false
                        adCallback?.onAdClosed()
                    }
                }, delayTime, adIntensity)
            }

            AdType.REWARD -> {
                // Reward ads also receive actionType, which the interstitial path does not pass.
                SDKPluginManager.getInstance(appContext).showRewardAd(activity, object : AdCallback {
                    override fun onAdShow(data: AdInfoData) {
                        super.onAdShow(data)
                        adCallback?.onAdShow(data)
                    }

                    override fun onAdReward() {
                        super.onAdReward()
                        adCallback?.onAdReward()
                    }

                    override fun onAdClosed() {
                        isAdShowing = false
                        adCallback?.onAdClosed()
                    }
                }, delayTime, actionType, adIntensity)
            }


            AdType.CUSTOMIZE -> {
                showCustomizeAd(null)
            }

            else -> {
            }
        }
    }

    /**
     * 按权重随机展示广告
     */
    fun showAdsWeighting() {
        // The default weights are 99 for reward and 1 for interstitial, passed to
        // SecurityUtils.weightedRandom; the chosen type is shown with skipDelayTime.
        workerScope.launch {
            val weights = listOf(
                AdType.REWARD to Integer.parseInt(skipVideoWeight),
                AdType.INTERSTITIAL to Integer.parseInt(skipScreeWeight)
            )
            val adType = SecurityUtils.weightedRandom(weights)
            showAd(adType, skipDelayTime)
        }
    }

    /**
     * 返回时按权重和间隔展示插屏广告
     */
    fun showBackAd() {
        workerScope.launch {
            val weights = listOf(
                AdType.REWARD to Integer.parseInt(returnVideoWeight),
                AdType.INTERSTITIAL to Integer.parseInt(returnScreeWeight)
            )
            // When the weighted pick is REWARD, nothing is shown and the time stamp is left
            // unchanged.
            if (SecurityUtils.weightedRandom(weights) == AdType.REWARD) return@launch
            // The time is compared on the elapsedRealtime clock: with returnTime "30", a back ad
            // within 30,000 ms of the stored time is skipped.
            val lastBackAdTime = SpHelper.getInstance("cl_sdk").getLong("last_back_ad_time", 0L)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            if (elapsedRealtime - lastBackAdTime < returnTime.toLong() * 1000L) return@launch
            // The stamp is stored before showAd, so a back ad that showAd then rejects still
            // starts the wait.
            SpHelper.getInstance("cl_sdk").put("last_back_ad_time", elapsedRealtime)
            showAd(AdType.INTERSTITIAL)
        }
    }

    /**
     * 展示开屏广告
     */
    fun showSplashAd() {
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Splash ads need only isInitSuccess, not login, and are passed to the plugin manager from
        // the IO scope.
        workerScope.launch {
            SDKPluginManager.getInstance(appContext).onShowSplashAd(activity)
        }
    }

    /**
     * 展示自定义广告
     */
    fun showCustomizeAd(jsonData: String? = null) {
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }
            return
        }
        // Null, blank or malformed input, or a JSON value that is neither an object nor an array,
        // stops here with the format toast.
        if (!isJson(jsonData)) {
            activity.runOnUiThread {
                Toast.makeText(activity, "jsonData 格式错误", Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (jsonData != null) {
            try {
                // A parse failure or dialog error is caught below and only printed.
                val customizeAdData = GsonUtils.fromJson(jsonData, CustomizeAdData::class.java)
                val dialog = CustomizeAdDialog(activity, customizeAdData)
                dialog.setListener(object : CustomizeAdDialog.OnAdListener {
                    override fun onAdClick(customizeAdData: CustomizeAdData) {
                        // Only the first ad entry is used: its first show-monitor URL is passed to
                        // the web page, and its first click-monitor URL is fired at once through
                        // getRequest.
                        val ad = customizeAdData.ad
                        if (ad != null && ad.isNotEmpty()) {
                            val ads = ad[0]
                            var showUrl = ""
                            val monitors = ads.monitors
                            if (monitors != null) {
                                val showMonitors = monitors.s
                                if (!showMonitors.isNullOrEmpty()) {
                                    showUrl = showMonitors[0]
                                }
                                val clickMonitors = monitors.c
                                if (!clickMonitors.isNullOrEmpty()) {
                                    getRequest(clickMonitors[0])
                                }
                            }
                            // Opens WebViewActivity with the ad's win URL, click URL, show-monitor
                            // URL and page value.
                            activity.startActivity(
                                WebViewActivity.createWinIntent(
                                    activity, ads.winurl, ads.curl, showUrl, ads.apo.page
                                )
                            )
                        }
                    }

                    // Exposure fires the win URL through getRequest, which ignores anything not
                    // starting with "http".
                    override fun onAdExposure(winurl: String) {
                        getRequest(winurl)
                    }
                })
                dialog.show()
                // The report is sent right after show(), using the request id and the device id
                // joined with the stored game user id.
                reportData(
                    "showCustomizeAd",
                    customizeAdData.req_id,
                    "自定义广告",
                    deviceId + "_" + SpHelper.getInstance("cl_sdk").getString("gameUserId")
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 判断字符串是否为JSON对象或数组
     */
    fun isJson(json: String?): Boolean {
        // Returns true only for a JSON object or array: "{}" and "[]" pass, while "123", "abc" and
        // blank input give false.
        if (json.isNullOrBlank()) return false
        return try {
            val element = JsonParser.parseString(json)
            element.isJsonObject || element.isJsonArray
        } catch (e: JsonSyntaxException) {
            false
        } catch (e: JsonIOException) {
            false
        }
    }

    /**
     * 唤起支付
     */
    fun pay() {}

    /**
     * 确认收款
     */
    @JvmOverloads
    fun confirmPayment(isDeviceId: Boolean = false, info: String = "") {
        // All confirmPayment overloads run the same environment check, so no payment step begins
        // until PaySimulatorCheckCallback handles the "checkSimulator" config.
        checkSimulator(isDeviceId, info)
    }

    /**
     * 确认收款
     */
    fun confirmPayment(info: String) {
        checkSimulator(false, info)
    }

    /**
     * 确认收款
     */
    fun confirmPayment(isDeviceId: Boolean = false, info: String = "", orderId: String) {
        checkSimulator(isDeviceId, info, orderId)
    }

    /**
     * 检测运行环境后拉起支付
     */
    private fun checkSimulator(isDeviceId: Boolean = false, info: String = "", orderId: String = "") {
        // The warning list is copied into a mutable list before it is given to the payment-check
        // callback.
        workerScope.launch {
            val simulatorSignals = SimulatorDetector(activity).getWarnings()
            ConfigData.fetchData(
                scope,
                "checkSimulator",
                PaySimulatorCheckCallback(simulatorSignals.toMutableList(), this@ClSdk, isDeviceId, info, orderId))
        }
    }

    /**
     * 启动支付确认协程
     */
    internal fun orderPay() {
        // Waits 5,000 ms before asking for payment data with the stored token, giving the payment
        // side time to settle.
        workerScope.launch {
            delay(5_000L)
            val token1 = SpHelper.getInstance("cl_sdk")
                .getString("token")
            PaymentData.fetchData(scope, token1, PaymentCallback(this@ClSdk))
        }
    }

    /**
     * 拉起微信支付
     */
    internal fun pullPayment(
        wxpayState: Boolean = false,
        key: String?,
        orderId: String = ""
    ) {
        try {
            // An empty or null key ends the call at once.
            if (TextUtils.isEmpty(key)) return

            // 直接确认微信支付
            if (wxpayState) {
                // With wxpayState true, the key itself is the Base64 payment info and no JSON
                // parsing takes place.
                wxConfirmPayment(key, orderId)
                return
            }

            // Otherwise the key is JSON for Payment; parse errors, including a non-numeric isNew,
            // are caught and only printed.
            val aliPayVerity = GsonUtils.fromJson(key, Payment::class.java)

            // 解析是否为新用户
            val isNew = aliPayVerity?.isNew?.let { Integer.parseInt(it) } ?: 0

            // A missing isNew becomes 0, which makes lookNewsAd select nothing.
            this@ClSdk.isNews = isNew

            // 如果有支付密钥，进行确认支付
            if (aliPayVerity != null && !aliPayVerity.key.isNullOrEmpty()) {
                // A non-empty payment key takes precedence: the new-user ad is skipped and
                // confirmation starts with the bean's key and id.
                wxConfirmPayment(aliPayVerity.key, aliPayVerity.id)
                return
            }

            // 处理新用户广告
            if (this@ClSdk.isNews > 0) {
                // Reached only when there is no payment key and isNew is 1 or more.
                lookNewsAd()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     *  微信支付
     */
    internal fun wxConfirmPayment(payInfo: String?, orderId: String?) {
        // The raw Base64 string is stored as "pay_info"; onNewIntent later hashes it to count
        // confirmation attempts.
        if (TextUtils.isEmpty(payInfo)) return
        SpHelper.getInstance("cl_sdk")
            .put("pay_info", payInfo)
        // 支付信息为Base64编码，解码为UTF-8字符串
        val signStr = ConvertUtils.bytes2String(Base64Decoder.decode(payInfo), "UTF-8")
        workerScope.launch {
            withContext(Dispatchers.Main) {
                // The payment coroutine runs on the main thread, and the report is sent only after
                // it returns.
                WxPaymentCoroutine(this@ClSdk, signStr, orderId ?: "").run()
            }
            reportData(
                "wxConfirm",
                "",
                "确认收款",
                deviceId + "_" + SpHelper.getInstance("cl_sdk")
                    .getString("gameUserId") + "_" + payInfo
            )
        }
    }


    /**
     * 更新微信提现状态
     */
    private fun reporOrderState(state: String, id: String) {
        // Posts the order state and id with the stored token; onNewIntent sends "SUCCESS" or
        // "USER_CANCEL".
        workerScope.launch {
            val map = mapOf("state" to state, "id" to id)
            val token1 = SpHelper.getInstance("cl_sdk")
                .getString("token")
            CommentData.fetchData(scope,
                "https://api.sdk.example/api/auth/userWallet/updateWithdrawState",
                map, token1, CommentCallback())
        }
    }


    /**
     * 领取新手奖励广告
     */
    fun lookNewsAd() {
        workerScope.launch {
            // Example: isNews 2 fetches the "news2AdType" config, which NewsAdTypeCallback
            // handles; 0 or 3 returns without a request.
            val selectType = when (isNews) {
                1 -> "news1AdType"
                2 -> "news2AdType"
                else -> ""
            }
            if (TextUtils.isEmpty(selectType)) return@launch
            ConfigData.fetchData(scope, selectType, NewsAdTypeCallback(this@ClSdk))
        }
    }

    /**
     * 上报广告监测地址
     */
    private fun getRequest(url: String?) {
        // 快速校验：URL为空或非HTTP协议，直接返回
        if (url.isNullOrEmpty() || !url.startsWith("http")) {
            // Anything null, empty or not starting with "http" is dropped without a request; the
            // check is a prefix test, so "https" also passes.
            return
        }
        getRequestTask(this, url)
    }

    /**
     * 设备震动
     * @param milliseconds 震动时长（毫秒）
     */
    fun vibrateDevice(milliseconds: Long, amplitude: Int = -1) {
        // Only the duration reaches VibrateHelper; amplitude is not used here.
        VibrateHelper.vibrate(milliseconds)
    }

    /**
     * 延迟5秒后发送通知
     */
    internal fun sentNotification(title: String, content: String) {
        // The notification step runs 5,000 ms later on the main thread and is dropped if
        // workerScope is cancelled first.
        workerScope.launch {
            delay(5_000)
            withContext(Dispatchers.Main) {
                notificationPermissionCoroutine(title, content)
            }
        }
    }

    /**
     * 发送通知
     */
    internal fun sendActualNotification(
        titleSendAd: String,
        notificationContent: String
    ) {
        workerScope.launch {
            withContext(Dispatchers.Main) {
                sendNotificationCoroutine(
                    titleSendAd,
                    notificationContent
                )
            }
        }
    }

    /**
     * 请求初始化数据
     */
    internal fun requestInitData() {
        // 1. 获取设备信息（GAID/OAID）
        val gaid: String = deviceInfo["gaId"] ?: ""
        // Missing gaId or oaid keys are read as empty strings, which sends them to the plugin
        // lookups below.
        val oaid = deviceInfo["oaid"] ?: ""

        // 若为空则从SDK插件补充
        if (gaid.isEmpty()) {
            deviceInfo["gaId"] =
                SDKPluginManager.getInstance(activity).getGaid()
        }
        if (oaid.isEmpty()) {
            deviceInfo["oaid"] =
                SDKPluginManager.getInstance(activity).getOaid()
        }

        // 2. 插件未取到OAID时再单独获取
        val finalOaid = deviceInfo["oaid"] ?: ""
        // The vendor OAID helper is tried only when neither the existing map nor the plugin
        // produced an OAID.
        if (finalOaid.isEmpty()) {
            val vendorOaid = OaidHelper.getOAID(activity)
            deviceInfo["oaid"] = vendorOaid
        }

        // 3. 缓存设备信息
        SpHelper.getInstance("cl_sdk")
            .put("device_info_cache_key", GsonUtils.toJson(deviceInfo))

        // 4. 异步发起初始化数据请求
        workerScope.launch {
            // The whole device map, now cached as JSON under "device_info_cache_key", is sent with
            // the stored token.
            CLSDKInitData.fetchData(scope, deviceInfo,
                SpHelper.getInstance("cl_sdk").getString("token"),
                com.cl.sdk.InitCallback(this@ClSdk))


        }
    }

    /**
     * 登录请求（微信授权码或邀请码）
     */
    private fun requestLogin(inviteCode: String? = "", code: String? = "") {
        // If both codes are given, the invite code is written last, so playType ends up "2"; a
        // WeChat code alone gives "1".
        val params = mutableMapOf<String, String>()
        params.clear()
        if (!TextUtils.isEmpty(code)) {
            params["wechatCode"] = code!!
            params["playType"] = "1"
        }
        if (!TextUtils.isEmpty(inviteCode)) {
            params["inviteCode"] = inviteCode!!
            params["playType"] = "2"
        }
        val gameVersionId = SpHelper.getInstance("cl_sdk")
            .getString("cl_game_ver", "1")
        // Missing stored game version and channel both default to "1".
        params["gameVersionId"] = gameVersionId
        val channel = SpHelper.getInstance("cl_sdk")
            .getString("cl_game_channel", "1")
        params["channel"] = channel
        workerScope.launch {
            LoginData.fetchData(
                scope,
                activity,
                params,
                SpHelper.getInstance("cl_sdk").getString("token"),
                com.cl.sdk.LoginCallback(this@ClSdk))
        }
    }

    /**
     * 登录成功
     */
    internal fun loginSuccess(
        activity: Activity,
        data: LoginData,
        dialog: RealNameDialog? = null
    ) {
        // The login-success work runs in the IO scope with the optional real-name dialog passed
        // through.
        workerScope.launch {
            runLoginSuccess(dialog, data, activity)
        }
    }


    /**
     * 进入插件登录
     */
    internal fun nextLogin() {
        // The plugin login step runs on the main thread.
        workerScope.launch {
            withContext(Dispatchers.Main) {
                NextLoginCoroutine(this@ClSdk).run()
            }
        }
    }

    /**
     * 显示实名认证对话框
     */
    internal fun showRealNameDialog(activity: Activity, data: LoginData) {
        // The real-name dialog task runs in the IO scope with this instance and the login data.
        workerScope.launch {
            showRealNameDialogTask(activity, this@ClSdk, data)
        }
    }

    /**
     * 校验实名信息
     */
    internal fun requestRealName(
        activity: Activity,
        name: String,
        idCard: String,
        loginData: LoginData,
        dialog: RealNameDialog
    ) {
        // The ID check result goes to RealNameCallback, which also receives the dialog, name and
        // ID number for the follow-up steps.
        val params = mutableMapOf<String, String>()
        params.clear()
        params["name"] = name
        params["idcard"] = idCard
        workerScope.launch {
            RealNameData.fetchData(scope,
                "https://kzidcardv1.market.alicloudapi.com/api/id_card/check",
                params,
                RealNameCallback(this@ClSdk, activity, loginData, dialog, name, idCard))
        }
    }

    /**
     * 绑定实名
     */
    internal fun updateRealNameState(
        activity: Activity,
        realName: String,
        idCard: String,
        token: String,
    ) {
        // Binds the checked name and ID number using the token passed in rather than the stored
        // one.
        workerScope.launch {
            CommentData.fetchData(scope,
                "https://api.sdk.example/api/auth/gameUser/realName",
                mapOf("realName" to realName, "idCard" to idCard), token,
                CommentCallback())
        }
    }

    /**
     * Holds the running heartbeat loop so stopHeartbeatTimer can cancel it.
     */
    private var heartbeatJob: Job? = null

    // 标记应用是否在前台运行
    private var isForeground = false

    // 记录前台开始时间
    private var foregroundStartTime = 0L

    // 总在线时长（毫秒），从持久化存储中读取，默认为0
    private var totalOnlineTime =
        SpHelper.getInstance("cl_sdk")
            .getLong("onlineTime", 0L)

    // 应用前后台切换回调
    private val activityCallback = object : ActivityCallback {
        // Each app start tries the pending new-user ad and delivers a stored cfgId only once,
        // clearing it after the callback.
        override fun onStart() {
            // 新手奖励待领取时展示广告
            if (isNews > 0) {
                lookNewsAd()
            }
            // 读取缓存的配置ID并回调
            val cfgId =
                SpHelper.getInstance("cl_sdk").getString("cfgId")
            if (!TextUtils.isEmpty(cfgId)) {
                mActiveTypeListener?.onSuccess(cfgId)
                SpHelper.getInstance("cl_sdk").put("cfgId", "")
            }
        }

        override fun onResume() {
            if (!isForeground) {
                isLogin
            }
        }

        // Only a logged-in foreground session is closed: its length is added to the total, the
        // heartbeat stops and the total is saved under "onlineTime".
        override fun onStop() {
            // 进入后台时累计在线时长并停止心跳
            if (isForeground && isLogin) {
                val sessionTime = System.currentTimeMillis() - foregroundStartTime
                totalOnlineTime += sessionTime
                isForeground = false
                stopHeartbeatTimer()

                // 持久化在线时长
                SpHelper.getInstance("cl_sdk").put("onlineTime", totalOnlineTime)
            }
        }
    }

    /**
     * 获取总在线时长（包括当前未结束的会话）
     */
    fun getOnlineTime() = if (isForeground) {
        // Example: a stored total of 120,000 ms and a session that began 30,000 ms ago give
        // 150,000 ms.
        totalOnlineTime + (System.currentTimeMillis() - foregroundStartTime)
    } else {
        totalOnlineTime
    }


    /**
     * 已登录且不在前台时开始计时并启动心跳
     */
    internal fun startHeartbeat() {
        // The isForeground guard keeps repeated resumes from restarting the session clock or
        // launching another heartbeat loop.
        if (!isForeground && isLogin) {
            foregroundStartTime = System.currentTimeMillis()
            isForeground = true
            startHeartbeatTimer()
        }
    }

    /**
     * 启动心跳定时协程
     * 按heartTime（秒）间隔上报在线时长，"-1"表示停止上报
     */
    private fun startHeartbeatTimer() {
        // Each pass waits first and reports afterwards, so with the default "60" the first report
        // comes 60,000 ms after the loop starts.
        heartbeatJob = workerScope.launch {
            while (isActive) {
                // 1. heartTime 为空时使用默认值
                if (heartTime.isNullOrBlank()) {
                    heartTime = "60"
                }
                // 2. -1表示不上报
                if (heartTime == "-1") {
                    // A "-1" value cancels the job from inside the loop and breaks out at once
                    // without reporting.
                    stopHeartbeatTimer()
                    break
                }
                // 3. 将 heartTime（秒级）转为毫秒，实现循环间隔
                val heartbeatDelay = Integer.parseInt(heartTime) * 1000L
                delay(heartbeatDelay)
                // 延迟结束后保存并上报
                val currentTime = if (isForeground) {
                    totalOnlineTime + (System.currentTimeMillis() - foregroundStartTime)
                } else {
                    totalOnlineTime
                }
                // The saved value includes the running session; totalOnlineTime itself changes
                // only when the app goes to the background.
                SpHelper.getInstance("cl_sdk").put("onlineTime", currentTime)
                // The request carries only the stored token; the time saved above is not passed
                // in.
                requestOnlineTime(activity)
            }
        }
    }

    /**
     * 停止定时上报协程
     */
    private fun stopHeartbeatTimer() {
        heartbeatJob?.cancel()
    }

    /**
     * 提交在线时长统计请求
     * @param activity 触发请求的Activity上下文
     */
    private fun requestOnlineTime(activity: Activity) {
        // Ends the online period on the server with the stored token and no parameters.
        workerScope.launch {
            CommentData.fetchData(scope,
                "https://api.sdk.example/api/auth/online/endOnline",
                null, SpHelper.getInstance("cl_sdk").getString("token"),
                CommentCallback())
        }
    }

    /**
     * 处理从广告显示Intent传递的指令，显示广告后清理Intent状态
     */
    private fun handleAdIntent(intent: Intent?) {
        // Only a true "SHOW_AD" extra shows a reward ad, which still goes through the init, login
        // and 10-second checks.
        intent?.let {
            if (it.getBooleanExtra("SHOW_AD", false)) {
                showAd(AdType.REWARD)
                // 消费掉Intent，避免后续重复触发
                intent.removeExtra("SHOW_AD")
            }
        }
    }

    /**
     * 处理微信登录、支付结果和广告指令
     */
    fun onNewIntent(intent: Intent?) {
        // The WeChat code and payment success extras mark the intent as handled, so no ad is shown
        // for an intent that carries them.
        var handled = false
        val wxCode = intent?.getStringExtra("wx_code")
        if (wxCode != null) {
            requestLogin("", wxCode)
            handled = true
        }
        val paySuccessId = intent?.getStringExtra("wx_pay_success")
        if (paySuccessId != null) {
            reporOrderState("SUCCESS", paySuccessId)
            handled = true
        }
        val payId = intent?.getStringExtra("wx_pay")
        if (payId != null) {
            val paymentInfo = SpHelper.getInstance("cl_sdk").getString("pay_info")
            // Attempts are counted per hash of the stored payment info, so a new payment string
            // starts again at 0.
            val countKey = "payment_count_" + paymentInfo.hashCode()
            val count = SpHelper.getInstance("cl_sdk").getInt(countKey, 0)
            // 最多确认3次，超过则视为用户取消
            if (count in 0..2) {
                // Example: counts 0, 1 and 2 each add one and confirm again; on the fourth
                // "wx_pay" intent the count is 3, the key is removed and the order is reported as
                // user-cancelled.
                SpHelper.getInstance("cl_sdk").put(countKey, SpHelper.getInstance("cl_sdk").getInt(countKey, 0) + 1)
                confirmPaymentCoroutine(payId, paymentInfo)
            } else {
                SpHelper.getInstance("cl_sdk").remove(countKey)
                reporOrderState("USER_CANCEL", payId)
            }
            // A "wx_pay" intent always returns here, so the ad extra is never checked for it.
            return
        }
        if (!handled) {
            handleAdIntent(intent)
        }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only request code 1001 with result code 2001 is handled; the cfgId passed on may be
        // null.
        if (requestCode == 1001 && resultCode == 2001) {
            val cfgId = data?.getStringExtra("cfgId")
            mActiveTypeListener?.onSuccess(cfgId)
        }
    }

    fun onBackPressed() {
        SDKPluginManager.getInstance(appContext).onBackPressed(activity)
    }

    /**
     * 打开活动页
     */
    fun activeType(type: String?, mActiveTypeListener: ActiveCallback?) {
        // The listener is replaced before the coroutine runs on the main thread, and a null type
        // becomes "".
        this.mActiveTypeListener = mActiveTypeListener
        workerScope.launch {
            withContext(Dispatchers.Main) {
                activeTypeCoroutine(type ?: "")
            }
        }
    }

    fun updateBalance(balanceListener: BalanceListener) {
        // Balance updates go straight to the plugin manager, with no init or login check.
        SDKPluginManager.getInstance(appContext).updateBalance(activity, balanceListener)
    }

    /**
     * 注销账号
     */
    fun logoff(accountLogOffLister: LogoutCallback) {
        // Account deletion requires both init and login; the result goes to AccountLogOffCallback
        // with the caller's listener.
        if (!isInitSuccess) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先初始化SDK", Toast.LENGTH_SHORT).show()
            }
            return
        }
        if (!isLogin) {
            activity.runOnUiThread {
                Toast.makeText(activity, "请先登录", Toast.LENGTH_SHORT).show()
            }
            return
        }
        workerScope.launch {
            CommentData.fetchData(scope,
                "https://api.sdk.example/api/auth/gameUser/cancelAccount",
                null, SpHelper.getInstance("cl_sdk").getString("token"),
                AccountLogOffCallback(this@ClSdk, accountLogOffLister))
        }
    }

    /**
     * 退出登录
     */
    fun logout() {
        // Only notifies the stored login callback on the UI thread; isLogin and the stored token
        // are left as they are.
        activity.runOnUiThread {
            accountCallBackLister?.onLogout()
        }
    }

    /**
     * 显示用户协议或隐私政策
     */
    fun showPrivacyDialog(type: PrivacyDialogType) {
        // The chosen config key is fetched and ConfigCallback handles the result.
        val configKey = when (type) {
            PrivacyDialogType.USER_AGREE -> "userAgree"
            PrivacyDialogType.PRIVACY_POLICY -> "privacyPolicy"
        }
        workerScope.launch {
            ConfigData.fetchData(scope, configKey, ConfigCallback(this@ClSdk))
        }
    }

    /** 显示确认支付对话框 */
    private fun showConfirmPaymentDialog(payInfo: String, orderId: String) {
        workerScope.launch {
            withContext(Dispatchers.Main) {
                // The dialog cannot be dismissed; its one button closes it and starts orderPay,
                // which waits 5,000 ms before querying.
                AlertDialog.Builder(activity)
                    .setTitle("确认支付结果")
                    .setMessage("为了确保您的支付安全，请确认支付是否成功，感谢您的理解和支持！")
                    .setCancelable(false)
                    .setPositiveButton("已完成支付") { dialog, _ ->
                        dialog.dismiss()
                        orderPay()
                    }
                    .show()
            }
        }
    }

    /**
     * 上报事件
     */
    fun reportData(
        type: String = "",
        adId: String = "",
        eventName: String = "",
        eventParam: String = ""
    ) {
        // A stored channel that is missing is sent as "1", while a missing game version is sent as
        // whatever getString returns.
        val params = mapOf(
            "gameUserId" to SpHelper.getInstance("cl_sdk").getString("gameUserId"),
            "type" to type,
            "deviceId" to deviceId,
            "adId" to adId,
            "eventName" to eventName,
            "eventParam" to eventParam,
            "channel" to SpHelper.getInstance("cl_sdk")
                .getString("cl_game_channel", "1"),
            "gameVersionId" to SpHelper.getInstance("cl_sdk")
                .getString("cl_game_ver"),
            "appVersion" to AppUtils.getAppVersionName()
        )
        // Each event is posted separately with the stored token; CommentCallback handles the
        // reply.
        workerScope.launch {
            CommentData.fetchData(scope,
                "https://api.sdk.example/api/open/userEvent/saveUserEvent",
                params, SpHelper.getInstance("cl_sdk")
                    .getString("token"), CommentCallback())
        }

    }

    /**
     * 跳转QQ加群
     */
    fun joinQQGroup(groupNumber: String) {
        // The jump runs on the UI thread; when no app can handle the group link, the store page is
        // tried and any exception ends in a toast.
        workerScope.launch {
            activity.runOnUiThread {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(
                        "mqqapi://card/show_pslcard?src_type=internal&version=1&uin=" + groupNumber +
                            "&card_type=group&source=qrcode"
                    )
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    } else {
                        Toast.makeText(activity, "未安装QQ客户端", Toast.LENGTH_SHORT).show()
                        // 未安装QQ时跳转应用市场
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("market://details?id=com.tencent.mobileqq")
                        if (marketIntent.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(marketIntent)
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "跳转失败，请检查QQ是否安装", Toast.LENGTH_SHORT).show()
                }
            }
        }
        // The report is sent as soon as the jump is queued, whether or not it succeeds.
        reportData(
            "joinQQ",
            "",
            "跳转QQ群",
            deviceId + "_" + SpHelper.getInstance("cl_sdk").getString("gameUserId")
        )
    }

    /**
     * 显示模拟器/多开器警告对话框，随后退出登录
     * @param detectedSimulatorSignals 检测到的模拟器信号列表
     */
    internal fun showSimulatorDialog(detectedSimulatorSignals: List<String>) {
        // The warning dialog has no action on its button; logout runs after show() returns, and it
        // only notifies the login callback.
        workerScope.launch {
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(activity)
                    .setTitle("不支持不安全环境")
                    .setMessage(
                        "应用程序检测到当前运行在不安全环境中，无法启动，请确保在安全环境中运行本应用程序\n" +
                            detectedSimulatorSignals.joinToString()
                    )
                    .setCancelable(false)
                    .setPositiveButton("确定", null)
                    .show()
            }
            // logout posts to the UI thread itself, so it can be called from the IO coroutine.
            logout()
        }
    }

    /**
     * 获取设备信息
     * @return 包含设备信息的映射表
     */
    @SuppressLint("MissingPermission")
    @JvmName("collectDeviceInfo")
    fun getDeviceInfo(): MutableMap<String, String> {
        // A synchronized map is used because the OAID callback may write into it from another
        // thread while this method fills it.
        val info: MutableMap<String, String> = Collections.synchronizedMap(mutableMapOf())
        info.clear()
        activity.runOnUiThread {
            // When the OAID arrives, it is added to this same map and the map becomes deviceInfo,
            // so deviceInfo stays as it was until then.
            DeviceIdHelper.fetch { oaid ->
                info["oaid"] = oaid
                deviceInfo = info
            }
        }
        info.apply {
            // 设备基本信息
            put("id", SpHelper.getInstance("cl_sdk")
                .getString("device_id"))
            // One detector serves all the environment flags below; each flag is stored as "1" or
            // "0".
            val simulatorDetector = SimulatorDetector(activity)
            put("isRoot", if (DeviceUtils.isDeviceRooted()) "1" else "0")
            put("sysVersion", DeviceUtils.getSDKVersionName())
            put("mac", DeviceUtils.getMacAddress())
            put("name", "${DeviceUtils.getManufacturer()} ${DeviceUtils.getModel()}")
            put("isEmulator", if (DeviceUtils.isEmulator()) "1" else "0")
            put("isDeveloper", if (DeviceUtils.isDevelopmentSettingsEnabled()) "1" else "0")
            put("deviceId", DeviceUtils.getUniqueDeviceId())

            // 网络相关信息
            put("networkOperatorName", NetworkUtils.getNetworkOperatorName())
            put("networkType", NetworkUtils.getNetworkType().toString())
            // IP, Android ID, IMEI and user agent are also cached in "cl_sdk" as a side effect of
            // building the map.
            put("ip", NetworkUtils.getIPAddress(true).also {
                SpHelper.getInstance("cl_sdk")
                    .put("device_ip", it)
            })
            put("isProxy", if (NetworkUtils.isBehindProxy()) "1" else "0")
            put("simCardType", PhoneUtils.getSimOperatorByMnc())
            put("screenSize", "${ScreenHelper.getScreenWidth()} * ${ScreenHelper.getScreenHeight()}")
            put("exceptionCpu", GsonUtils.toJson(DeviceUtils.getABIs()))

            // 系统安全与硬件信息
            put("isAccessibility",
                if (simulatorDetector.hasAccessibilityService(activity)) "1" else "0"
            )
            put(
                "wifiSsid",
                NetworkUtils.getSSID()
            )
            put("androidId", DeviceUtils.getAndroidID().also {
                SpHelper.getInstance("cl_sdk")
                    .put("device_androidId", it)
            })
            put("imei", OaidHelper.getImei(activity).also {
                SpHelper.getInstance("cl_sdk")
                    .put("device_imei", it)
            })
            put("memory", SecurityUtils.formatSize(com.blankj.utilcode.util.SDCardUtils.getInternalTotalSize()))
            put("sensorCount",
                if (simulatorDetector.hasTooFewSensors(activity)) "1" else "0"
            )
            put("memorySize",
                if (simulatorDetector.isLowMemory(activity)) "1" else "0"
            )
            // The Xposed and Frida flags are "1" when the detector returns a non-empty result.
            put("isXposed",
                if (simulatorDetector.detectXposed().isNullOrEmpty()) "0" else "1"
            )
            put("isFrida",
                if (simulatorDetector.detectFrida().isNullOrEmpty()) "0" else "1"
            )
            // The SIM flag is reversed: an empty checkSim result gives "1".
            put("noPhoneSIM",
                if (simulatorDetector.checkSim(activity).isNullOrEmpty()) "1" else "0"
            )
            put("isVirtualEmulator",
                if (simulatorDetector.isVirtualApp(activity)) "1" else "0"
            )

            // 用户代理与渠道信息
            var ua = System.getProperty("http.agent")
            // The user agent comes from the "http.agent" property, then the WebView default, and
            // finally a fixed string with the Android release if the WebView call throws.
            if (ua.isNullOrEmpty()) {
                try {
                    ua = WebSettings.getDefaultUserAgent(activity)
                } catch (e: Throwable) {
                    ua = "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE})"
                }
            }
            val userAgent = ua
            put("userAgent", userAgent)
            SpHelper.getInstance("cl_sdk")
                .put("device_ua", userAgent)
            put("channel", SpHelper.getInstance("cl_sdk")
                .getString("cl_game_channel", "1"))
            put("gameVersionId", SpHelper.getInstance("cl_sdk")
                .getString("cl_game_ver", "1"))

            // 蓝牙与USB状态
            put("bssid", SecurityUtils.getBssid())
            // The Bluetooth and USB checks use the top Activity from ActivityUtils, not the
            // Activity held here.
            put("isBluetooth",
                if (SecurityUtils.isBluetoothConnected(ActivityUtils.getTopActivity())) "1" else "0"
            )
            put("isUSB",
                if (SecurityUtils.isUsbConnected(ActivityUtils.getTopActivity())) "1" else "0"
            )

        }

        // The map is returned before the OAID callback may have run, so "oaid" can be missing from
        // it at this point.
        return info
    }

    /**
     * Runs after all property initializers, including activityCallback. The Application must be an
     * SDKApplication or the cast throws ClassCastException, and observing the lifecycle only
     * happens for a LifecycleOwner.
     */
    init {
        // 注册生命周期观察者，并监听应用前后台切换
        (activity as? LifecycleOwner)?.lifecycle?.addObserver(this)
        (activity.application as SDKApplication).onHomePressedListener = activityCallback
    }

    companion object {
        /**
         * Keys are weak and each ClSdk holds its Activity only through a WeakReference, so an
         * entry can be cleared once its Activity is no longer reachable.
         */
        @SuppressLint("StaticFieldLeak")
        private val instances: MutableMap<Activity, ClSdk> =
            Collections.synchronizedMap(WeakHashMap())

        /**
         * 获取与Activity绑定的SDK实例
         */
        fun getInstance(activity: Activity): ClSdk {
            // Double-checked lookup: the map is read without the lock, then again inside it, so
            // two threads cannot both create an instance for the same Activity.
            return instances[activity] ?: synchronized(this) {
                instances[activity] ?: ClSdk(activity).also { instances[activity] = it }
            }
        }
    }
}
