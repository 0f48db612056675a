/*
 * Holds an ad reply: the list of ads, an error_code and a req_id.
 */
package com.cl.sdk.bean

data class CustomizeAdData(
    val ad: List<Ads>,
    val error_code: Int,
    val n: Int,
    val req_id: String
)
