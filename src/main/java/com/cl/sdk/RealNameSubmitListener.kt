/*
 * Forwards the name and ID typed into the real-name dialog to the SDK's real-name request.
 */
package com.cl.sdk

import android.app.Activity
import app.dialog.RealNameDialog
import com.cl.sdk.bean.LoginData

class RealNameSubmitListener(
    private val sdk: ClSdk,
    private val activity: Activity,
    private val loginData: LoginData?,
    private val realNameDialog: RealNameDialog
) : RealNameDialog.RealNameListener {
    override fun onSubmit(tvName: String, tvId: String) {
        // With no login data the submit is silently ignored.
        sdk.requestRealName(activity, tvName, tvId, loginData ?: return, realNameDialog)
    }
}
