/*
 * Holds one user's session fields; userCode and inviteCode are nullable and default to empty.
 */
package com.cl.sdk.bean

data class UserData(
    val token: String,
    val gameUserId:String,
    val nickName:String,
    val headImg:String,
    val gameVersionId:String,
    val channl:String,
    val wechatId:String,
    val userCode:String? = "",
    val inviteCode:String? = ""
)
