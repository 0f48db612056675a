/*
 * Shows an AlertDialog for one APK download configured through Builder. The download button starts
 * a worker thread that streams the file with OkHttp and reports progress to the dialog text, the
 * listener and optionally a notification; success or failure is posted back to the UI thread.
 * started separates a close before downloading from one during it. show() must come first, since
 * it sets the lateinit views.
 */
package update

import android.app.Activity
import android.app.AlertDialog
import android.app.NotificationManager
import android.content.Intent
import android.widget.TextView
import androidx.core.content.FileProvider
import app.dialog.NotificationHelper
import com.cl.sdk.R
import download.FileDownloadListener
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File

/**
 * APK 下载弹窗：显示版本说明，点击下载后在后台线程下载（进度显示在弹窗里，可选通知栏），
 * 成功后回调监听器并可自动拉起安装。强制更新时没有关闭按钮、不可取消。
 */
class AppDownloadDialog private constructor(private val builder: Builder) {

    private val activity = builder.activity
    private lateinit var dialog: AlertDialog
    private lateinit var tvProgress: TextView
    private var started = false

    fun show() {
        tvProgress = TextView(activity).apply { setPadding(60, 20, 60, 0) }
        // A theme is used only when themeResId is positive; an empty versionName gives the plain
        // title "下载".
        val dialogBuilder = (if (builder.themeResId > 0) AlertDialog.Builder(activity, builder.themeResId) else AlertDialog.Builder(activity))
            .setTitle(if (builder.versionName.isEmpty()) "下载" else "发现新版本 ${builder.versionName}")
            .setMessage(builder.description)
            .setView(tvProgress)
            .setCancelable(builder.cancelable && !builder.forceUpdate)
            .setOnCancelListener { if (!started) builder.listener?.cancel() }
            .setPositiveButton("立即下载", null)
        if (builder.logoResId > 0) dialogBuilder.setIcon(builder.logoResId)
        if (builder.showCloseButton && !builder.forceUpdate) {
            dialogBuilder.setNegativeButton("关闭") { _, _ -> if (!started) builder.listener?.cancel() }
        }
        dialog = dialogBuilder.show()
        // 点击下载不关闭弹窗，以便显示进度；关闭弹窗后下载在后台继续
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { it.isEnabled = false; download() }
    }

    private fun download() {
        started = true
        builder.listener?.start()
        // getExternalFilesDir is null when shared storage is unavailable, and then the cache
        // directory is used. With no file name and versionCode 12, the file is app_12.apk.
        val file = File(activity.getExternalFilesDir(null) ?: activity.cacheDir,
            builder.fileName.ifEmpty { "app_${builder.versionCode}.apk" })
        Thread {
            try {
                // Any error here, including an unparsable URL or a non-2xx status from check, is
                // caught below and reported through failed on the UI thread.
                OkHttpClient().newCall(Request.Builder().url(serverUrl(builder.downloadUrl)).build()).execute().use { resp ->
                    check(resp.isSuccessful) { "下载失败：HTTP ${resp.code}" }
                    val body = resp.body!!
                    // contentLength is -1 when the server sends no length, which makes total
                    // non-positive and switches to the size-based steps.
                    val total = body.contentLength().toInt()
                    var current = 0
                    var lastStep = -1L
                    file.outputStream().use { out ->
                        body.byteStream().use { input ->
                            val buf = ByteArray(DEFAULT_BUFFER_SIZE)
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                current += n
                                // 每 1%（长度未知时每 100 KB）报告一次
                                val step = if (total > 0) current * 100L / total else current / 102400L
                                // Long arithmetic keeps current × 100 from overflowing Int beyond
                                // about 21 MB. With total 2,000,000 the step moves every 20,000
                                // bytes; with unknown length it moves every 102,400 bytes.
                                if (step != lastStep) {
                                    lastStep = step
                                    progress(current, total)
                                }
                            }
                        }
                    }
                }
                activity.runOnUiThread { finished(file) }
            } catch (e: Throwable) {
                activity.runOnUiThread { failed(e) }
            }
        }.start()
    }

    /**
     * Runs on the worker thread: the notification is sent from there, while the dialog text and
     * the listener are updated through runOnUiThread.
     */
    private fun progress(current: Int, total: Int) {
        val text = if (total > 0) "已下载 ${current * 100L / total}%" else "已下载 ${current / 1024} KB"
        notify(text, true)
        activity.runOnUiThread {
            tvProgress.text = text
            builder.listener?.onProgress(current, total)
        }
    }

    private fun finished(file: File) {
        tvProgress.text = "下载完成"
        notify("下载完成", false)
        builder.listener?.onSuccess(file)
        // Under forced update the dialog stays on screen after success.
        if (!builder.forceUpdate) dialog.dismiss()
        if (builder.autoInstall) install(file)
    }

    private fun failed(e: Throwable) {
        // Clearing started lets a later close report cancel again, and lets a retry run download
        // from the start.
        started = false
        tvProgress.text = "下载失败，请重试"
        notify("下载失败", false)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = true
        builder.listener?.onFailure(e)
    }

    private fun notify(content: String, ongoing: Boolean) {
        if (!builder.showNotification) return
        // All updates go to the app_download channel at low importance; ongoing is true only while
        // progress is being reported.
        NotificationHelper.sendNotification(activity, activity.getString(R.string.app_update_background_downloading),
            content, "app_download", "应用下载", NotificationManager.IMPORTANCE_LOW, ongoing)
    }

    private fun install(file: File) {
        // The authority is the package name plus .fileprovider, which must match a FileProvider
        // declared by the app, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        activity.startActivity(Intent(Intent.ACTION_VIEW).apply {
            setDataAndType(uri, "application/vnd.android.package-archive")
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    /** 与 NetworkManager 相同的回环设置：系统属性 cl.server 存在时改写下载地址的协议/主机/端口 */
    private fun serverUrl(url: String): okhttp3.HttpUrl {
        // If cl.server is unset or unparsable, the address is used unchanged; otherwise only
        // scheme, host and port are replaced, and the path and query stay.
        val server = System.getProperty("cl.server")?.toHttpUrlOrNull() ?: return url.toHttpUrl()
        return url.toHttpUrl().newBuilder().scheme(server.scheme).host(server.host).port(server.port).build()
    }

    class Builder(internal val activity: Activity) {
        internal var downloadUrl = ""
        internal var fileName = ""
        internal var description = ""
        internal var showNotification = false
        internal var logoResId = 0
        internal var autoInstall = false
        internal var listener: FileDownloadListener? = null
        internal var cancelable = true
        internal var themeResId = -1
        internal var showCloseButton = true
        internal var forceUpdate = false
        internal var versionCode = 0
        internal var versionName = ""

        fun setDownloadUrl(url: String) = apply { downloadUrl = url }
        fun setFileName(name: String) = apply { fileName = name }
        fun setDescription(desc: String) = apply { description = desc }
        fun setShowNotification(show: Boolean) = apply { showNotification = show }
        fun setLogoResId(resId: Int) = apply { logoResId = resId }
        fun setAutoInstall(auto: Boolean) = apply { autoInstall = auto }
        fun setDownloadListener(downloadListener: FileDownloadListener) = apply { listener = downloadListener }
        fun setCancelable(isCancelable: Boolean) = apply { cancelable = isCancelable }
        /** -1 或 0 用默认主题 */
        fun setThemeResId(resId: Int) = apply { themeResId = resId }
        fun setShowCloseButton(show: Boolean) = apply { showCloseButton = show }
        fun setForceUpdate(force: Boolean) = apply { forceUpdate = force }
        fun setVersionCode(code: Int) = apply { versionCode = code }
        fun setVersionName(name: String) = apply { versionName = name }

        /** 没有下载地址时返回 null */
        fun build(): AppDownloadDialog? = if (downloadUrl.isEmpty()) null else AppDownloadDialog(this)
    }
}
