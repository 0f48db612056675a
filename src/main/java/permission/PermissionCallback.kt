package permission

import com.hjq.permissions.permission.base.IPermission

/**
 * 权限申请结果，每次申请只回调其中一个
 */
interface PermissionCallback {

    /** 全部授予：permissions 为申请的全部权限 */
    fun onGranted(permissions: MutableList<IPermission>, allGranted: Boolean)

    /** 有权限被拒：permissions 为被拒的权限，doNotAskAgain 为其中有被永久拒绝（系统不再弹窗）的 */
    fun onDenied(permissions: MutableList<IPermission>, doNotAskAgain: Boolean)
}
