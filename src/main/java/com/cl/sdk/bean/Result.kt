package com.cl.sdk.bean

/**
 * 一条已审核通过的提现记录。withdrawTime 为毫秒时间戳，info 为拉起微信转账所需的数据。
 */
data class Result(
    val id: String,
    val info: String?,
    val withdrawTime: Long,
    val amount: String
)
