/*
 * Holds an id, four ShowAdKey0 settings and a wechatAppId string.
 */
package com.cl.sdk.bean

data class ConfigBean(
    val id: String,
    val showAdKey_0: ShowAdKey0,
    val showAdKey_1: ShowAdKey0,
    val showAdKey_2: ShowAdKey0,
    val showAdKey_3: ShowAdKey0,
    val wechatAppId: String
)
