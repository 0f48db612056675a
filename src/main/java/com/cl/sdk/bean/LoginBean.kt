package com.cl.sdk.bean

import com.google.gson.annotations.SerializedName

/** 登录成功后返回数据的实体类。 */
data class LoginBean(
    @SerializedName("gameUserId") val gameUserId: String,
    @SerializedName("gameVersionId") val gameVersionId: String,
    @SerializedName("loginId") val loginId: String,
    @SerializedName("nickName") val nickName: String?,
    @SerializedName("token") val token: String,
    @SerializedName("userCode") val userCode: String?,
    @SerializedName("wechatId") val wechatId: String?,
    @SerializedName("isRealName") val isRealName: String,
    @SerializedName("headImg") val headImg: String?,
    @SerializedName("inviteCode") val inviteCode: String?
)
