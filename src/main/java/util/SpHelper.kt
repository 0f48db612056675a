/*
 * Each put, remove and clear opens its own editor and commits with apply(). A value can therefore
 * be read right after the call, while the disk write happens later. getInstance wraps a new
 * SpHelper around SDKApplication's preferences on every call, so two wrappers of one name share
 * the same data.
 */
package util

import android.content.Context
import android.content.SharedPreferences
import com.cl.sdk.SDKApplication

/**
 * SharedPreferences 封装：按文件名取用，读取时缺省值为空串、false 或 0
 */
class SpHelper private constructor(private val sp: SharedPreferences) {

    /**
     * A null value goes to putString, which in SharedPreferences removes the key, so a later
     * getString returns the default.
     */
    fun put(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun put(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun put(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun put(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun putString(key: String, value: String?) = put(key, value)

    fun putBoolean(key: String, value: Boolean) = put(key, value)

    /**
     * The elvis keeps the result non-null for Kotlin callers, because the platform getString is
     * typed as nullable.
     */
    @JvmOverloads
    fun getString(key: String, default: String = ""): String = sp.getString(key, default) ?: default

    @JvmOverloads
    fun getBoolean(key: String, default: Boolean = false): Boolean = sp.getBoolean(key, default)

    @JvmOverloads
    fun getInt(key: String, default: Int = 0): Int = sp.getInt(key, default)

    @JvmOverloads
    fun getLong(key: String, default: Long = 0L): Long = sp.getLong(key, default)

    fun remove(key: String) = sp.edit().remove(key).apply()

    /**
     * Removes every key in this named file only; other preference files are left as they are.
     */
    fun clear() = sp.edit().clear().apply()

    companion object {
        /** 系统按文件名缓存 SharedPreferences，这里不再另存实例 */
        @JvmStatic
        fun getInstance(name: String): SpHelper =
            SpHelper(SDKApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE))
    }
}
