package util

import android.util.Base64

/**
 * Base64 解码（标准字母表，android.util.Base64.DEFAULT）
 */
object Base64Decoder {
    /** null 得到空数组 */
    fun decode(s: String?): ByteArray = if (s == null) ByteArray(0) else Base64.decode(s, Base64.DEFAULT)
}
