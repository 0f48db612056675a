/*
 * Looks up resource IDs by name in SDKApplication's own package: drawables through getIdentifier,
 * strings through the ResourceLookup getResourceId extension.
 */
package util

import app.dialog.ResourceLookup.getResourceId
import com.cl.sdk.SDKApplication

/**
 * 按名称查应用包内的资源 ID，找不到时为 0
 */
object ResourceHelper {
    /** drawable 资源，如 "logo" */
    fun getResId(name: String): Int = SDKApplication.getInstance().let {
        it.resources.getIdentifier(name, "drawable", it.packageName)
    }

    /** string 资源，如 "app_name" */
    fun getStringId(name: String): Int = SDKApplication.getInstance().getResourceId(name)
}
