/*
 * Handles the comment request's result with empty handlers, so both success and failure are
 * dropped.
 */
package com.cl.sdk

import com.cl.sdk.bean.CommentData
import com.cl.sdk.network.NetworkCallback

// 评论请求回调，结果不做处理
class CommentCallback : NetworkCallback<CommentData> {
    override fun onSuccess(result: CommentData) {
    }

    override fun onFailure(error: Throwable) {
    }
}
