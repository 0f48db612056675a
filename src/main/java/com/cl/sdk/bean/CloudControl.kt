/*
 * Holds two integer flags, named in snake_case with no serialization annotations.
 */
package com.cl.sdk.bean

data class CloudControl(
    val installation_popup_switch: Int,
    val splash_shake_click: Int
)
