/*
 * Shows a real-name dialog, then attaches a submit listener holding the SDK, activity, login data
 * and the dialog.
 */
package com.cl.sdk

import android.app.Activity
import app.dialog.RealNameDialog
import com.cl.sdk.bean.LoginData

fun showRealNameDialogJob(activity: Activity, sdk: ClSdk, loginData: LoginData?) {
    RealNameDialog(activity).run {
        show()
        setListener(RealNameSubmitListener(sdk, activity, loginData, this))
    }
}
