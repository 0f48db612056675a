/*
 * Parses this JSON string into T with Gson, logging the message and returning null when parsing
 * throws.
 */
package com.cl.sdk.bean

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

inline fun <reified T> String.parseJson(): T? {
    return try {
        val gson = Gson()
        // The anonymous TypeToken keeps generic arguments, so List<UpApp> yields UpApp elements.
        val type = object : TypeToken<T>() {}.type
        gson.fromJson(this, type)
    } catch (e: Exception) {
        Log.e("JSON_PARSE", "解析失败: ${e.message}")
        null
    }
}
