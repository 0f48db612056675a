/*
 * Being a fun interface, it can be given as a Kotlin lambda.
 */
package callback

/**
 * 激励广告关闭按钮点击
 */
fun interface AdCloseListener {
    fun onClose()
}
