package com.cl.sdk

import com.cl.sdk.bean.CommentData
import com.cl.sdk.network.NetworkCallback

/**
 * Both outcomes are ignored, so the response is discarded.
 */
internal class CommentCallback : NetworkCallback<CommentData> {
    override fun onSuccess(result: CommentData) {
        // 空实现
    }

    override fun onFailure(error: Throwable) {
        // 空实现
    }
}
