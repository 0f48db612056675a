package com.cl.sdk.bean

/**
 * Ads.st_op 的占位类型，代码不读取其中任何字段。
 */
class StOp
