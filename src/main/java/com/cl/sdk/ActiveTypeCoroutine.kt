/*
 * Parses a JSON action config and picks a branch by cfgType. "1" opens WebViewActivity for a
 * result, "2" launches a WeChat mini program and stores cfgId, and "3" downloads and auto-installs
 * an APK through AppDownloadDialog. Only the APK branch and the catch block report to
 * mActiveTypeListener. The download result reports cfgId on success, while failure or cancel calls
 * onFailure. Any exception thrown on the way, including a failed `!!`, is logged and reported as a
 * failure.
 */
package com.cl.sdk

import android.text.TextUtils
import android.util.Log
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import app.dialog.WechatLogin
import download.FileDownloadListener
import util.ResourceHelper
import util.SpHelper
import java.io.File
import org.json.JSONObject
import update.AppDownloadDialog

/**
 * 打开类型
 */
 fun ClSdk.activeTypeCoroutine(json: String) {
    // 打开类型
    try {
        val jsonObject = JSONObject(json)
        // optString returns an empty string for a missing key, so absent fields never arrive as
        // null.
        val cfgId = jsonObject.optString("cfgId")
        val cfgType = jsonObject.optString("cfgType")
        val cfgUrl = jsonObject.optString("cfgUrl")
        val extraData = jsonObject.optString("extraData")
        val cfgDesc = jsonObject.optString("cfgDesc")
        // Any other cfgType value, including a missing one, does nothing and makes no listener
        // call.
        when (cfgType) {
            "1" // h5
            -> {
                val intent = WebViewActivity.createIntent(
                    activity,
                    cfgType,
                    cfgId,
                    cfgUrl
                )
                // The outcome comes back to the activity's onActivityResult under request code
                // 1001.
                activity.startActivityForResult(intent, 1001)
            }

            "2" // 小程序
            -> {
                val api = WechatLogin.getWxApi()
                //小程序路径
                val req = WXLaunchMiniProgram.Req()
                // extraData carries the mini program's user name, and cfgUrl is used as the page
                // path only when it is non-empty.
                req.userName = extraData // 填小程序原始id
                if (!TextUtils.isEmpty(cfgUrl)) {
                    req.path = cfgUrl //拉起小程序页面的可带参路径，不填默认拉起小程序首页
                }
                req.miniprogramType =
                    WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE // 可选打开 开发版，体验版和正式版
                // If getWxApi returns null, `!!` throws and the catch block below reports a
                // failure.
                api!!.sendReq(req)
                // cfgId is saved under key "cfgId" in the "cl_sdk" preferences, and this branch
                // makes no listener call.
                SpHelper.getInstance("cl_sdk").putString("cfgId", cfgId)
            }

            "3" // app
            -> {
                // 从URL中提取文件名
                // 从下载链接中提取apk文件名
                val parts =
                    cfgUrl.substring(cfgUrl.lastIndexOf("/") + 1)
                // The text after the last "/" becomes the file name, e.g. ".../pkg/game" gives
                // "game.apk" and ".../game.apk" stays as is.
                val apk = if (!parts.endsWith(".apk")) {
                    // 如果没有.apk后缀，添加它
                    "$parts.apk"
                } else {
                    parts
                }
                // 1. 配置下载参数
                val builder = AppDownloadDialog.Builder(activity)
                builder.setDownloadUrl(cfgUrl) //设置下载链接
                builder.setFileName(apk) //设置文件名
                builder.setDescription(cfgDesc) //设置描述
                builder.setShowNotification(true) // 显示通知
                builder.setLogoResId(ResourceHelper.getResId("logo"))
                builder.setAutoInstall(true)
                // start and onProgress are ignored, and cancel is reported the same way as a
                // failure.
                builder.setDownloadListener(object : FileDownloadListener {
                            override fun start() {
                            }

                            override fun onProgress(current: Int, total: Int) {
                            }

                            override fun onSuccess(apk: File) {
                                mActiveTypeListener?.onSuccess(cfgId)
                            }

                            override fun onFailure(e: Throwable) {
                                mActiveTypeListener?.onFailure()
                            }

                            override fun cancel() {
                                mActiveTypeListener?.onFailure()
                            }

                        })
                val dialog = builder.build()
                // A null dialog from build() throws here and is reported through the catch block.
                dialog!!.show()
            }
        }
    } catch (e: Exception) {
        Log.e(TAG, "openType json error " + e.message)
        mActiveTypeListener?.onFailure()
    }
}
