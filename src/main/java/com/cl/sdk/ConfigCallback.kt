/*
 * Handles the config request's response on the UI thread. A config value that starts with "http"
 * is opened in any app that can view it. Any other value is shown in a MessageDialog titled with
 * the config's name. Request failures are ignored.
 */
package com.cl.sdk

import android.content.Intent
import android.net.Uri
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback
import app.dialog.MessageDialog

//配置回调
class ConfigCallback(private val sdk: ClSdk) : NetworkCallback<ConfigData> {

    private fun openConfigLink(result: ConfigData, sdk: ClSdk) {
        val rult = result.result
        // A null result skips both the link and the dialog.
        rult?.let { configData ->
            val configValue = configData.configValue

            // 判断是否是链接
            if (configValue.startsWith("http")) {
                // 打开链接
                val intent =
                    Intent(Intent.ACTION_VIEW, Uri.parse(result.result?.configValue))
                // The activity starts only if some app resolves the VIEW intent, so no
                // ActivityNotFoundException is thrown, and otherwise nothing happens.
                if (intent.resolveActivity(
                        sdk.activity.packageManager) != null) {
                    sdk.activity.startActivity(
                        intent)
                }
            } else {
                // 不是链接，显示内容
                val messageDialog =
                    MessageDialog(sdk.activity, configData.name, configData.configValue)
                messageDialog.show()
            }
        }
    }

    override fun onSuccess(result: ConfigData) {
        // The dialog and startActivity must run on the main thread, so the work is posted there.
        sdk.activity.runOnUiThread {
            openConfigLink(result, sdk)
        }
    }

    override fun onFailure(error: Throwable) {
    }
}
