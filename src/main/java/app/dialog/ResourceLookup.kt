/*
 * Resolves a resource name to its numeric ID in the app's own package through
 * Resources.getIdentifier, which returns 0 when nothing matches.
 */
package app.dialog

import android.content.Context
import kotlin.reflect.KClass

/**
 * 通用资源查找工具类
 */
object ResourceLookup {
    
    /**
     * 获取资源 ID
     * @param context 上下文
     * @param name 资源名称
     * @return 资源 ID，如果找不到则返回 0
     */
    fun Context.getResourceId(name: String): Int {
        // Because this is fixed to String::class, the when takes the string branch and names are
        // looked up as string resources.
        val resourceClass: KClass<*> = String::class
        return when (resourceClass) {
            Int::class -> resources.getIdentifier(name, "anim", packageName)
            String::class -> resources.getIdentifier(name, "string", packageName)
            else -> {
                val resourceType = String::class.simpleName?.lowercase()
                return resources.getIdentifier(name, resourceType, packageName)
            }
        }
    }

}
