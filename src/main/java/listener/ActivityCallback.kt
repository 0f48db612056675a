package listener

/**
 * 应用前后台切换回调
 */
interface ActivityCallback {
    /** 应用回到前台 */
    fun onStart()

    /** 宿主 MainActivity 恢复 */
    fun onResume()

    /** 应用进入后台 */
    fun onStop()
}
