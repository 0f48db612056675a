/*
 * Sends the SDK's HTTP requests through one shared OkHttpClient and reports each result to a
 * NetworkCallback. sendRequest runs on Dispatchers.IO. It first refuses a request whose
 * URL-and-params key is already active, then adds a cached public IP. Next it retries buildRequest
 * plus a blocking call with jittered exponential back-off, and passes the response to
 * handleResponse, which reads the server's JSON code envelope. Requests started while offline are
 * queued in failedRequests and re-sent when NetworkMonitor reports onConnected. activeCalls and
 * failedRequests are guarded by lock.
 */
package app.request

import android.text.TextUtils
import android.util.Log
import app.dialog.ErrorDialog
import app.dialog.NetworkMonitor
import app.dialog.SecurityUtils
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.LogUtils
import com.cl.sdk.SDKApplication
import com.cl.sdk.network.NetworkCallback
import com.google.gson.Gson
import com.google.gson.JsonParser
import device.OaidHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import okhttp3.Call
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import java.io.IOException
import java.lang.reflect.Type
import java.net.Proxy
import java.net.SocketTimeoutException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.min
import kotlin.random.Random
import util.SpHelper

/**
 * The first access to any member runs init, which initialises NetworkMonitor and subscribes this
 * object to connectivity changes.
 */
object NetworkManager : NetworkMonitor.NetworkStateListener {

    private val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()
    /**
     * Maps a request key first to its RequestConfig, then to the live Call; only the key's
     * presence is checked, to refuse a second identical request while the first runs.
     */
    private val activeCalls = ConcurrentHashMap<String, Any>()
    private val lock = Any()

    /**
     * Plain list, so every access goes through lock; drained all at once by retryFailedRequests.
     */
    private val failedRequests = mutableListOf<FailedRequest<*>>()

    /**
     * Last IPv4 address returned by an IP service, reused for 30 minutes and returned stale when
     * every service fails.
     */
    private var publicIp: String? = null
    private var publicIpTime: Long = 0L // 缓存公网IP的时间戳

    /**
     * Everything needed to call sendRequest again later, including params already filled in by the
     * failed pass.
     */
    data class FailedRequest<T>(
        val request: RequestConfig,
        val callback: NetworkCallback<T>,
        val clazz: Type
    )

    // Gson 实例延迟初始化
    private val gson by lazy { Gson() }

    // OkHttpClient配置
    private val client: OkHttpClient = OkHttpClient.Builder().apply {
        // 超时参数
        callTimeout(10, TimeUnit.SECONDS)       // 完整调用超时
        readTimeout(10, TimeUnit.SECONDS)        // 读取超时
        writeTimeout(10, TimeUnit.SECONDS)       // 写入超时

        // 系统属性 cl.server（如 http://127.0.0.1:8123）设置时，每个请求的协议、主机、端口改为它，路径和参数不变
        addInterceptor { chain ->
            val server = System.getProperty("cl.server")?.toHttpUrlOrNull()
                ?: return@addInterceptor chain.proceed(chain.request())
            val url = chain.request().url.newBuilder()
                .scheme(server.scheme).host(server.host).port(server.port).build()
            chain.proceed(chain.request().newBuilder().url(url).build())
        }

        // 日志拦截器
        val loggingInterceptor = HttpLoggingInterceptor { message ->
            logMessage(message)
        }.also {
            // BODY level sends headers and full bodies to logMessage, which drops them unless the
            // sdk_logcat preference is set.
            it.level = HttpLoggingInterceptor.Level.BODY
        }
        addInterceptor(loggingInterceptor)

        // 检测代理
        val host = "https://sdk.vendor.example"
        val debug = "https://sdk.vendor.example"
        // host and debug hold the same literal, so this block always runs.
        if (TextUtils.equals(host, debug)) {
            addInterceptor { chain ->
                // 检测是否使用代理
                if (chain.request().url.host.contains("proxy") ||
                    chain.request().header("Via") != null) {
                    // Thrown as IOException, so sendRequest treats it like a network error and
                    // retries it with back-off.
                    throw IOException("Proxy detected")
                }

                chain.proceed(chain.request())
            }
            retryOnConnectionFailure(true)
            // Connections go direct, ignoring any system proxy setting.
            proxy(Proxy.NO_PROXY)
        }
    }.build()

    init {
        registerNetworkListener()
    }

    // 日志输出函数
    private fun logMessage(message: String) {
        val debug = "https://sdk.vendor.example"
        // The two literals are equal, so the first branch always runs and logging depends only on
        // the stored flag.
        if (TextUtils.equals(debug, "https://sdk.vendor.example")) {
            // 开启日志
            val isLog = SpHelper.getInstance("cl_sdk").getBoolean("sdk_logcat")
            if (!isLog) return
            Log.d("NetworkManager", "网络请求日志：$message")
        } else {
            Log.d("NetworkManager", "网络请求日志：$message")
        }
    }

    // 请求构建逻辑
    private fun buildRequest(
        request: RequestConfig,
        userDeviceInfo: String,
        sp: SpHelper
    ): Request {
        // Mutates request.params in place, so injected fields persist into later retries and into
        // a queued FailedRequest; each call overwrites them with fresh values.
        val builder = Request.Builder().url(request.url)

        // 通用请求头
        builder.header("Content-Type", JSON_MEDIA_TYPE.toString())
        // Taken when the request is built, so each retry sends a new value.
        builder.header("Timestamp", System.currentTimeMillis().toString())
        builder.header("apkSigna", SecurityUtils.getAppSignature(SDKApplication.getInstance()))

        // 业务参数注入
        if (request.enabled && !TextUtils.equals(
                request.url,
                "https://sdk.vendor.example/api/open/baseConfig/getBaseConfig"
            )
        ) {
            // Configs with enabled false and the base-config URL skip this block and get none of
            // the injected device fields.
            builder.header("Sdk_ver", "4.0")
            request.params["userDevice"] = userDeviceInfo
            request.params["gameVersionId"] = sp.getString("cl_game_ver")
            request.params["channel"] = sp.getString("cl_game_channel")
            request.params["appVersion"] = AppUtils.getAppVersionName()
            request.params["bssid"] = SecurityUtils.getWifiBssid()
            request.params["apkSign"] = SecurityUtils.getAppSignature(SDKApplication.getInstance())
            request.params["isBluetooth"] =
                if (SecurityUtils.isBluetoothDeviceConnected(ActivityUtils.getTopActivity()))
                    "1"
                else
                    "0"
            request.params["isUSB"] =
                if (SecurityUtils.isGamepadConnected(ActivityUtils.getTopActivity()))
                    "1"
                else
                    "0"
            // 读取游戏分包
            val game_sub = sp.getString("cl_game_sub")
            if (!game_sub.isNullOrBlank()) {
                request.params["gameSub"] = game_sub
            }

            // 当需要oaid时，才获取oaid
            if (request.params.containsKey("oaid")) {
                // Only a caller that put an oaid key in params gets one; a null or blank value is
                // filled from OaidHelper, a non-blank one is kept.
                val oaid = request.params["oaid"]
                // 若已经获取过oaid，则直接使用
                if (oaid.isNullOrBlank()) {
                    request.params["oaid"] = OaidHelper.getOAID(SDKApplication.getInstance())
                }
            }
        }

        // 添加自定义请求头
        request.headers.forEach { (key, value) ->
            builder.addHeader(key, value)
        }

        // 处理请求方法
        when (request.method) {
            HttpMethod.GET -> {
                // For an unparseable URL urlBuilder is null, no query is added, and the !! below
                // throws a NullPointerException, which sendRequest reports without retrying.
                val urlBuilder = request.url.toHttpUrlOrNull()?.newBuilder()
                request.params.forEach { (key, value) ->
                    urlBuilder?.addQueryParameter(key, value)
                }
                builder.url(urlBuilder?.build() ?: request.url.toHttpUrlOrNull()!!)
                builder.get()
            }

            HttpMethod.POST -> {
                // Any other content type returns the request with no body, which OkHttp sends as
                // GET.
                val requestBody = when (request.contentType) {
                    BodyType.JSON -> {
                        val jsonBody =
                            gson.toJson(request.params)
                        RequestBody.create(JSON_MEDIA_TYPE, jsonBody)
                    }

                    BodyType.FORM -> {
                        val formBuilder = FormBody.Builder()
                        // 使用 forEach 遍历 Map
                        request.params.forEach { (key, value) ->
                            formBuilder.add(key, value)
                        }
                        formBuilder.build()
                    }

                    else -> return builder.build()
                }
                builder.post(requestBody)
            }

            else -> {
            }
        }

        // Methods other than GET and POST also reach here with OkHttp's default GET.
        return builder.build()
    }

    // 后退策略计算方法
    private fun computeRetryDelay(attempt: Int): Long {
        // Delay doubles per attempt and is capped at 30 s: attempt 0 gives 1000 ms, 2 gives 4000
        // ms, and 5 or more gives min(32000, 30000) = 30000 ms.
        return min((1L shl min(attempt, 5)) * 1000L, 30_000L)
    }

    // 网络监听注册方法
    private fun registerNetworkListener() {
        NetworkMonitor.init(SDKApplication.getInstance())
        NetworkMonitor.addListener(this)
    }

    // 网络监听注销方法
    fun unregisterNetworkListener() {
        NetworkMonitor.removeListener(this)
    }

    // 检查字符串是否是IPv4格式
    private fun isIpv4(ip: String): Boolean {
        val regex = "\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}".toRegex()
        return regex.matches(ip)
    }

    // IP服务URL列表
    private val ipServiceUrls = listOf(
        "https://api.ipify.org",
        "https://icanhazip.com",
        "https://ident.me",
        "https://checkip.amazonaws.com"
    )

    /**
     * Only logs; offline requests are queued by sendRequest, not here.
     */
    override fun onDisconnected() {
        LogUtils.iTag("NetworkManager", "网络断开")
    }

    private fun retryFailedRequests() {
        val scope = CoroutineScope(Dispatchers.IO)
        synchronized(lock) {
            // Snapshot, then clear under lock, so a request that fails again while being re-sent
            // lands in the emptied list rather than the one being iterated.
            val copyRequests = failedRequests.toList()
            failedRequests.clear()
            copyRequests.forEach { failedRequest ->
                scope.launch {
                    // sendRequest launches its own IO coroutine, so each queued request re-enters
                    // the duplicate check and gets onStart and onFinish again on the same
                    // callback.
                    sendRequest(
                        scope,
                        failedRequest.request,
                        failedRequest.callback,
                        failedRequest.clazz
                    )
                }
            }
        }
    }

    override fun onConnected() {
        retryFailedRequests()
    }

    suspend fun fetchPublicIp(): String? = withContext(Dispatchers.IO) {
        // 检查缓存的公网IP是否有效（30分钟内）
        if (publicIp != null && System.currentTimeMillis() - publicIpTime < 1800000) {
            return@withContext publicIp
        }

        // Services are tried in list order; the first successful IPv4 reply wins and is cached.
        for (serviceUrl in ipServiceUrls) {
            try {
                val request = Request.Builder()
                    .url(serviceUrl)
                    .get()
                    .build()

                val response = client.newCall(request).execute()
                if (response.isSuccessful) {
                    // string() reads and closes the body.
                    val ip = response.body?.string()?.trim()
                    if (ip != null && isIpv4(ip)) {
                        LogUtils.iTag("NetworkManager", "成功获取公网IP: $ip (来源: $serviceUrl)")
                        publicIp = ip
                        publicIpTime = System.currentTimeMillis()
                        return@withContext ip
                    }
                }
                response.close()
            } catch (e: Exception) {
                LogUtils.wTag("NetworkManager", "IP服务 $serviceUrl 请求失败: ${e.message}")
                // 继续尝试下一个服务
            }
        }
        LogUtils.eTag("NetworkManager", "所有IP服务请求失败")
        return@withContext publicIp // 返回上次缓存的IP或null
    }

    /**
     * Notified from handleResponse on codes 401 and 50104 after the cl_sdk preferences are
     * cleared.
     */
    interface NetworkListener {
        // 当用户登录失效
        fun onLogout()
    }

    /**
     * Copy-on-write, so adding or removing from other threads can't disturb the forEach in
     * handleResponse.
     */
    private val listeners = CopyOnWriteArrayList<NetworkListener>()

    fun addListener(listener: NetworkListener) {
        listeners.add(listener)
    }

    fun removeListener(listener: NetworkListener) {
        listeners.remove(listener)
    }

    // 统一处理响应
    private fun <T> handleResponse(
        response: Response,
        callback: NetworkCallback<T>,
        type: Type,
        scope: CoroutineScope
    ) {
        try {
            // A missing body or Content-Type header counts as not JSON.
            val isJson = response.body?.contentType()?.subtype
                ?.equals("json", ignoreCase = true) ?: false

            // The body is read once, before the status check, so it is consumed even for HTTP
            // errors.
            val responseBody = if (isJson) {
                response.body?.string() ?: ""
            } else {
                response.body?.bytes() ?: byteArrayOf()
            }

            if (!response.isSuccessful) {
                LogUtils.eTag(
                    "NetworkManager",
                    "HTTP错误: ${response.code}, ${response.message}"
                )
                callback.onFailure(Exception("HTTP错误: ${response.code}, ${response.message}"))
                return
            }

            if (!isJson) {
                when {
                    // Non-JSON bodies are accepted only for String or ByteArray; any other type
                    // throws into the catch below. String is decoded from the bytes as UTF-8.
                    type == String::class.java || type == ByteArray::class.java -> {
                        @Suppress("UNCHECKED_CAST")
                        val result = when {
                            type == String::class.java -> String(responseBody as ByteArray)
                            else -> responseBody
                        } as T
                        callback.onSuccess(result)
                    }

                    else -> throw IllegalStateException("非JSON响应只支持String/ByteArray类型")
                }
                return
            }

            // 在协程内执行JSON解析
            val baseJson = JsonParser.parseString(responseBody as String).asJsonObject
            val code = baseJson["code"]?.asInt
            val msg = baseJson["msg"]?.asString

            when (code) {
                // The whole body, envelope included, is parsed into type, so type must model the
                // envelope.
                200 -> callback.onSuccess(
                    gson.fromJson(responseBody, type) ?: throw NullPointerException("Gson解析返回null")
                )

                401 -> {
                    // 进行登录失效的处理操作
                    SpHelper.getInstance("cl_sdk").clear()
                    listeners.forEach {
                        it.onLogout()
                    }
                    callback.onFailure(Exception("授权过期需要重新登录"))
                }


                // 显示错误弹窗
                600023 -> {
                    // Calls neither onSuccess nor onFailure; the caller gets only onFinish from
                    // sendRequest's finally.
                    scope.launch {
                        // Switch到主线程执行UI操作
                        withContext(Dispatchers.Main) {
                            val view = ErrorDialog(ActivityUtils.getTopActivity())
                            view.show()
                            view.setMessage(msg.toString())
                        }
                    }
                }

                // Handled like 401, with a different failure message.
                50104 -> {
                    SpHelper.getInstance("cl_sdk").clear()
                    listeners.forEach {
                        it.onLogout()
                    }
                    callback.onFailure(Exception("请勿使用模拟器"))
                }

                else -> callback.onFailure(Exception(msg ?: "错误码: $code"))
            }
        } catch (e: Exception) {
            LogUtils.eTag(
                "NetworkManager",
                "响应处理异常: ${e.stackTraceToString()}"
            )
            callback.onFailure(e)
        }
    }

    // 发送请求方法
    fun <T> sendRequest(
        scope: CoroutineScope,
        request: RequestConfig,
        callback: NetworkCallback<T>,
        clazz: Type
    ) {
        // Callbacks run on the IO thread. A duplicate gets onFailure then onFinish; otherwise
        // onStart, at most one onSuccess or onFailure, then onFinish.
        scope.launch(Dispatchers.IO) {
            // The params hash is taken before publicIP and injected fields are added, so an equal
            // URL and params map sent while the first request runs is refused.
            val callKey = "${request.url}-${request.params.hashCode()}"
            var currentCall: Call? = null
            synchronized(lock) {
                if (activeCalls.containsKey(callKey)) {
                    callback.onFailure(Exception("重复请求已取消"))
                    callback.onFinish()
                    // Returns before the try, so onFinish is called here by hand and the first
                    // request's key stays in place.
                    return@launch
                }
                // The key is held from here on, through the IP lookup, until a failed attempt or the
                // finally below frees it.
                activeCalls[callKey] = request
            }
            try {
                callback.onStart()
                // 获取公网IP地址并添加到请求参数中
                try {
                    // Runs while the key is held, so up to four IP service calls can delay the
                    // first attempt.
                    val ip = fetchPublicIp()
                    if (!ip.isNullOrEmpty()) {
                        request.params["publicIP"] = ip
                    } else {
                        LogUtils.wTag("NetworkManager", "获取公网IP失败，参数中不添加publicIP")
                    }
                } catch (e: Exception) {
                    LogUtils.eTag("NetworkManager", "获取公网IP异常: ${e.message}")
                    // 异常不影响后续请求
                }
                // 获取userDevice
                val sp = SpHelper.getInstance("cl_sdk")
                // Read once and reused for every attempt. A retries value of zero or less runs no
                // attempt, so the caller gets onStart and onFinish with no result.
                val userDeviceInfo = sp.getString("device_info_cache_key")
                // 带重试机制的请求逻辑
                repeat(request.retries) { attempt ->
                    if (!NetworkMonitor.isAvailable(SDKApplication.getInstance())) {
                        // Checked before every attempt, so going offline during back-off also
                        // queues the request.
                        ToastUtils.showShort("网络不可用，请检查网络连接")
                        // 添加到失败请求队列
                        synchronized(lock) {
                            // onConnected later re-sends this same config and callback, after this
                            // pass has already reported onFailure and onFinish.
                            failedRequests.add(FailedRequest(request, callback, clazz))
                        }
                        callback.onFailure(IOException("网络不可用，请检查网络连接"))
                        return@launch
                    }
                    try {
                        val httpRequest = buildRequest(request, userDeviceInfo, sp)
                        val call = client.newCall(httpRequest)

                        // 添加到活跃调用池
                        synchronized(lock) {
                            currentCall = call
                            // Re-adds the key if an earlier failed attempt freed it.
                            activeCalls[callKey] = call
                        }
                        // 带超时的请求执行
                        val response = withTimeout(30_000L) { // 30秒超时
                            // The client's 10 s callTimeout makes a hung call fail with an
                            // IOException.
                            call.execute()
                        }
                        // 处理响应
                        handleResponse(response, callback, clazz, scope)
                        // handleResponse catches its own exceptions, so a received response is
                        // never retried, whatever its code.
                        return@launch
                    } catch (e: Exception) {
                        currentCall?.cancel()
                        synchronized(lock) { activeCalls.remove(callKey) }

                        when (e) {
                            is SocketTimeoutException, is IOException -> {
                                // With retries 3, attempts 0 and 1 wait about 1 s and 2 s plus
                                // 0–500 ms jitter; attempt 2 reports the failure and the loop
                                // ends.
                                if (attempt < request.retries - 1) {
                                    val delay = computeRetryDelay(attempt)
                                    val randomMillis = (0..500).random(Random)
                                    delay(delay + randomMillis) // 指数退避策略
                                } else {
                                    ToastUtils.showShort("请求超时，请检查网络")
                                    callback.onFailure(IOException("请求超时，请检查网络", e))
                                }
                            }

                            else -> {
                                // Other errors, such as the NullPointerException from an
                                // unparseable GET URL, fail at once without retrying.
                                callback.onFailure(e)
                                return@launch
                            }
                        }
                    }
                }
            } finally {
                // Runs on every path after the key was claimed, so the key is freed and onFinish
                // follows onStart.
                synchronized(lock) { activeCalls.remove(callKey) }
                callback.onFinish()
            }
        }
    }


}
