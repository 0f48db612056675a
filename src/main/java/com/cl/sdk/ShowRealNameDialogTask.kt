/*
 * Switches to the main thread before showing the real-name dialog, so background coroutines can
 * call it.
 */
package com.cl.sdk

import android.app.Activity
import com.cl.sdk.bean.LoginData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun showRealNameDialogTask(activity: Activity, sdk: ClSdk, loginData: LoginData?) {
    withContext(Dispatchers.Main) {
        showRealNameDialogJob(activity, sdk, loginData)
    }
}
