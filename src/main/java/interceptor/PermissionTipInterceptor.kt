/*
 * Shows a full-width popup at the top of the activity while a permission request runs, and closes
 * it afterwards. PermissionRequester calls showTip from onRequested and dismissTip from both
 * onFinished and onInterrupted.
 */
package interceptor

import android.Manifest
import android.app.Activity
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.cl.sdk.R
import com.hjq.permissions.permission.base.IPermission

/**
 * 权限说明：系统权限弹窗显示期间，在页面顶部说明这些权限的用途，申请结束后关闭
 */
class PermissionTipInterceptor {

    private var popup: PopupWindow? = null

    /** 已向系统发起申请：显示说明 */
    fun showTip(activity: Activity, permissions: List<IPermission>) {
        // The decor view serves as the parent for layout parameters during inflation and as the
        // anchor the popup is shown on.
        val decor = activity.window.decorView as ViewGroup
        val view = LayoutInflater.from(activity).inflate(R.layout.permission_description_popup, decor, false)
        // Permissions map to string resources. Unmapped ones are dropped and repeats are merged
        // before lookup, so READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE plus CAMERA yields a
        // single storage line.
        val lines = permissions.mapNotNull { descriptionOf(it.name) }.distinct().map { activity.getString(it) }
        view.findViewById<TextView>(R.id.tv_permission_description_message).text =
            (listOf(activity.getString(R.string.common_permission_description_title)) + lines).joinToString("\n")
        popup = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            showAtLocation(decor, Gravity.TOP, 0, 0)
        }
    }

    /** 申请结束或中断：关闭说明 */
    fun dismissTip() {
        // With no popup shown this does nothing, so either end path may call it.
        popup?.dismiss()
        popup = null
    }

    private fun descriptionOf(permission: String): Int? = when (permission) {
        Manifest.permission.READ_PHONE_STATE -> R.string.common_permission_phone
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE -> R.string.common_permission_storage
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION -> R.string.common_permission_location
        Manifest.permission.POST_NOTIFICATIONS -> R.string.common_permission_post_notifications
        else -> null
    }
}
