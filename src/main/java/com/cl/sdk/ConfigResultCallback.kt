/*
 * Handles the result of a ConfigData fetch on the UI thread. When url is "4", it stores in the
 * cl_once_sdk preferences whether configValue equals "1" as isOpenPhone. For any other url, it
 * opens a configValue that starts with http in a viewing app, or else shows name and configValue
 * in a MessageDialog.
 */
package com.cl.sdk

import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.cl.sdk.bean.ConfigData
import com.cl.sdk.network.NetworkCallback
import app.dialog.MessageDialog
import util.SpHelper

class ConfigResultCallback(
    private val activity: SplashActivity,
    private val url: String
) : NetworkCallback<ConfigData> {

    private fun handleConfigResult(it: ConfigData, url: String, activity: SplashActivity) {
        if (it.result != null) {
            // The url field is used as a selector here, not as an address; SplashActivity passes
            // "4" for its isOpenPhone request.
            if (TextUtils.equals(url, "4")) {
                if (it.result!!.configValue == "1") {
                    SpHelper.getInstance("cl_once_sdk").put("isOpenPhone", true)
                } else {
                    SpHelper.getInstance("cl_once_sdk").put("isOpenPhone", false)
                }

            } else {
                if (it.result!!.configValue.startsWith("http")) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it.result!!.configValue))
                    // Without a matching activity, startActivity would throw, so the launch is
                    // skipped.
                    if (intent.resolveActivity(activity.packageManager) != null) {
                        activity.startActivity(intent)
                    }
                } else {
                    MessageDialog(
                        activity,
                        it.result!!.name,
                        it.result!!.configValue
                    ).show()
                }
            }
        }
    }

    override fun onSuccess(result: ConfigData) {
        activity.runOnUiThread {
            handleConfigResult(result, url, activity)
        }
    }

    /**
     * Failures are ignored, so no flag is stored and no dialog appears.
     */
    override fun onFailure(error: Throwable) {}
    }
