/*
 * Plain data holder for fallback, page, media app id and version values.
 */
package com.cl.sdk.bean

data class Apo(
    val fallback: String,
    val fb_act: Int,
    val media_appid:String,
    val page:String,
    val version:Int
)
