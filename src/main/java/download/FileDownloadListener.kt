/*
 * Receives the lifecycle events of one APK download: start, progress, success, failure or
 * cancellation.
 */
package download

import java.io.File

/**
 * 文件下载进度回调（AppDownloadDialog 在主线程回调）
 */
interface FileDownloadListener {
    fun start()
    fun onProgress(current: Int, total: Int)
    fun onSuccess(apk: File)
    fun onFailure(e: Throwable)
    /** 用户在下载开始前关闭了弹窗 */
    fun cancel()
}
