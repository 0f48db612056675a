/*
 * Network callback for string responses: start and finish use the interface defaults, while
 * success results and failures are discarded.
 */
package com.cl.sdk

import com.cl.sdk.network.NetworkCallback

class GetRequestCallback : NetworkCallback<String> {

    override fun onStart() {
        super.onStart()
    }

    override fun onSuccess(result: String) {
    }

    override fun onFailure(throwable: Throwable) {
    }

    override fun onFinish() {
        super.onFinish()
    }
}
