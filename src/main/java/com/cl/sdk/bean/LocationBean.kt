package com.cl.sdk.bean

/**
 * 定位结果（纬度、经度）。
 */
data class LocationBean(
    val latitude: Double,
    val longitude: Double
)
