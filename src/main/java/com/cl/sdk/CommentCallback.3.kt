package com.cl.sdk

import com.cl.sdk.bean.CommentData
import com.cl.sdk.network.NetworkCallback

/**
 * Both outcomes are ignored and the response is discarded.
 */
class CommentCallback : NetworkCallback<CommentData> {

    override fun onSuccess(result: CommentData) {
    }

    override fun onFailure(error: Throwable) {
    }
}
