package com.cl.sdk

import com.cl.sdk.bean.CommentData
import com.cl.sdk.network.NetworkCallback

/**
 * Accepts a CommentData network result and discards both success and failure outcomes.
 */
class ReviewCallback : NetworkCallback<CommentData> {

    override fun onSuccess(result: CommentData) {
    }

    override fun onFailure(error: Throwable) {
    }
}
