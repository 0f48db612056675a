package com.cl.sdk.bean

/**
 * 表示支付信息的类。
 * @property key 支付密钥的字符串。
 * @property isNew 新支付标志的字符串。
 * @property id 支付ID的字符串。
 */
data class Payment(val key: String, val isNew: String, val id: String)
