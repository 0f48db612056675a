/*
 * Receives the result of an account log-off request and relays it to a LogoutCallback on the
 * activity's UI thread. On success with code 200 it marks the SDK logged out and wipes the
 * "cl_sdk" preferences before notifying the listener; a failure passes the error message along.
 */
package com.cl.sdk

import com.cl.sdk.bean.CommentData
import com.cl.sdk.network.NetworkCallback
import callback.LogoutCallback
import util.SpHelper

internal class AccountLogOffCallback(
    private val sdk: ClSdk,
    private val accountLogOffListener: LogoutCallback
) : NetworkCallback<CommentData> {

    override fun onSuccess(result: CommentData) {
        sdk.activity.runOnUiThread {
            notifyLogOffSuccess(result, sdk, accountLogOffListener)
        }
    }

    override fun onFailure(error: Throwable) {
        sdk.activity.runOnUiThread {
            notifyLogOffFailure(accountLogOffListener, error)
        }
    }

    private fun notifyLogOffSuccess(
        result: CommentData,
        sdk: ClSdk,
        accountLogOffListener: LogoutCallback
    ) {
        // Any other code calls neither listener method.
        if (result.code == 200) {
            sdk.isLogin = false
            SpHelper.getInstance("cl_sdk").clear()
            accountLogOffListener.onSuccess()
        }
    }

    private fun notifyLogOffFailure(
        accountLogOffListener: LogoutCallback,
        error: Throwable
    ) {
        // A null message reaches the listener as the text "null".
        accountLogOffListener.onFailure(error.message.toString())
    }
}
