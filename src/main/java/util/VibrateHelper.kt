/*
 * Vibrates for the given number of milliseconds through utilcode's VibrateUtils.
 */
package util

import com.blankj.utilcode.util.VibrateUtils

/**
 * 设备震动（需 VIBRATE 权限）
 */
object VibrateHelper {
    fun vibrate(milliseconds: Long) = VibrateUtils.vibrate(milliseconds)
}
