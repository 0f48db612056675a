/*
 * Holds initialization settings, all as strings; every field is a var, so values can change after
 * construction.
 */
package com.cl.sdk.bean

data class InitData(
    var ad_pop_ratio: String,
    var video_ratio: String,
    var video_time: String,
    var skip_interstitial_ratio: String,
    var skip_video_ratio: String,
    var skip_show_time: String,
    var return_interstitial_ratio: String,
    var return_interstitial_time: String,
    var device_info: String,
)
