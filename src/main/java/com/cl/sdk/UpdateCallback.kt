/*
 * Handles the update check's response. It shows AppDownloadDialog only when the code is 200 and
 * the result has a non-empty apkUrl. Version, name and remark are read from the result, a default
 * remark is used when none is given, and the file name comes from the URL. The dialog is built on
 * the UI thread, so it is forced only when isForced is "1". Any other response and every failure
 * are ignored.
 */
package com.cl.sdk

import android.text.TextUtils
import com.cl.sdk.bean.UpApp
import com.cl.sdk.network.NetworkCallback
import util.ResourceHelper
import update.AppDownloadDialog

/**
 * 检查更新回调
 */
class UpdateCallback(private val sdk: ClSdk) : NetworkCallback<UpApp> {

    // 创建并显示AppDownloadDialog的通用方法
    private fun showUpdateDialog(
        sdk: ClSdk,
        downloadUrl: String,
        apkName: String,
        isForceUpdate: String,
        versionCode: String,
        versionName: String,
        updateContent: String
    ) {
        val builder = AppDownloadDialog.Builder(sdk.activity)
        builder.setDownloadUrl(downloadUrl) // 设置下载链接
        builder.setFileName(apkName) // 下载后apk文件名
        builder.setLogoResId(ResourceHelper.getResId("logo")) // 设置左上角用户图标
        builder.setCancelable(true) // 允许取消
        builder.setAutoInstall(true) // 自动安装
        // A theme id of -1 is handed to the builder as is.
        builder.setThemeResId(-1) // 设置主题
        builder.setShowNotification(true) // 显示通知
        builder.setShowCloseButton(false) // 不显示关闭按钮
        // Only the exact string "1" forces the update, so any other value leaves it optional.
        builder.setForceUpdate(isForceUpdate == "1") // 是否强制更新
        // versionCode must be a decimal integer string, because toInt throws NumberFormatException
        // otherwise.
        builder.setVersionCode(versionCode.toInt()) // 版本号
        builder.setVersionName(versionName) // 版本名称
        builder.setDescription(updateContent) // 设置更新说明
        val dialog = builder.build()
        // If build() returns null, no dialog is shown.
        dialog?.show()
    }
    override fun onSuccess(result: UpApp) {
        // A response with any code other than 200 is dropped with no feedback.
        if (result.code == 200) {
            val rult = result.result
            val apkUrl = rult.apkUrl
            if (!TextUtils.isEmpty(apkUrl)) {
                val versionCode = rult.version
                val versionName = rult.appName
                var updateContent: String? = rult.updateRemark
                if (updateContent == null) {
                    // A null remark becomes the fallback text, while an empty remark is kept as
                    // is.
                    updateContent = "修复已知bug"
                }
                val isForceUpdate = rult.isForced

                // 从下载链接中提取apk文件名
                val parts =
                    apkUrl.substring(apkUrl.lastIndexOf("/") + 1)

                val apkName = parts

                // The dialog must be created on the main thread because this callback's thread is
                // not fixed here.
                sdk.activity.runOnUiThread {
                    showUpdateDialog(
                        sdk, apkUrl, apkName, isForceUpdate, versionCode, versionName, updateContent
                    )
                }
            }
        }
    }

    override fun onFailure(error: Throwable) {
    }
}
