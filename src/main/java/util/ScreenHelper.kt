/*
 * Gives the screen width and height, both taken from utilcode's ScreenUtils.
 */
package util

import com.blankj.utilcode.util.ScreenUtils

/**
 * 屏幕尺寸（像素）
 */
object ScreenHelper {
    fun getScreenWidth(): Int = ScreenUtils.getScreenWidth()

    fun getScreenHeight(): Int = ScreenUtils.getScreenHeight()
}
