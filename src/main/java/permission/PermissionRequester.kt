/*
 * Collects permissions through chained setters. start() checks them against the manifest and keeps
 * those not yet granted. If none remain, the result is delivered at once. Otherwise a
 * PermissionFragment carrying a fresh request code and the missing permissions is attached, and
 * its StandardPermissionDelegate asks the system. The delegate's callbacks toggle the tip, restore
 * the orientation and re-check all permissions. request and onResult differ only in how the
 * granted/denied split is reported.
 */
package permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.hjq.permissions.core.PermissionFlowCallback
import com.hjq.permissions.core.StandardPermissionDelegate
import com.hjq.permissions.permission.base.IPermission
import fragment.PermissionFragment
import interceptor.PermissionTipInterceptor
import tracker.ActivityCleanup
import tracker.PermissionRecorder
import tracker.RequestCodes

/**
 * 权限申请入口：已授予的直接回调；未授予的由权限申请代理（StandardPermissionDelegate）借无界面宿主向系统申请，结果回来后回调
 */
class PermissionRequester private constructor(private val activity: Activity) {

    private val permissions = mutableListOf<IPermission>()

    /** 申请前检查权限已在清单中注册 */
    private var checkManifest = true

    private var interceptor: PermissionTipInterceptor? = null

    fun permissions(permissions: List<IPermission>) = apply { this.permissions += permissions }

    /** 不检查清单注册 */
    fun unchecked() = apply { checkManifest = false }

    /** 申请期间显示权限说明 */
    fun interceptor(interceptor: PermissionTipInterceptor) = apply { this.interceptor = interceptor }

    /** 发起申请：全部授予回调 onGranted(全部权限, true)，否则回调 onDenied(被拒的权限, 是否不再询问) */
    fun request(callback: PermissionCallback) = start { granted, denied ->
        if (denied.isEmpty()) {
            callback.onGranted(granted, true)
        } else {
            // A denied permission counts as never-ask-again only if it was requested earlier in
            // this process and the system no longer offers a rationale. The record check matters
            // because shouldShowRequestPermissionRationale is also false before the first request.
            callback.onDenied(denied, denied.any {
                PermissionRecorder.isRecorded(it) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, it.name)
            })
        }
    }

    /** 发起申请，结果为 (已授予的权限, 是否全部授予) */
    fun onResult(result: (MutableList<IPermission>, Boolean) -> Unit) = start { granted, denied ->
        result(granted, denied.isEmpty())
    }

    private fun start(result: (granted: MutableList<IPermission>, denied: MutableList<IPermission>) -> Unit) {
        if (checkManifest) {
            // requestedPermissions is null when the manifest declares none, so it is treated as
            // empty and every permission then fails the check.
            val declared = activity.packageManager
                .getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
            permissions.firstOrNull { it.name !in declared }?.let {
                throw IllegalStateException("权限未在 AndroidManifest.xml 中注册：${it.name}")
            }
        }
        val denied = permissions.filterNot(::isGranted)
        if (denied.isEmpty()) {
            result(permissions.toMutableList(), mutableListOf())
            return
        }
        val host = PermissionFragment()
        host.arguments = Bundle().apply {
            // The code is taken from RequestCodes here; StandardPermissionDelegate releases it
            // when the matching result arrives.
            putInt("request_code", RequestCodes.obtain())
            putParcelableArrayList("request_permissions", ArrayList(denied))
        }
        val delegate = StandardPermissionDelegate(host)
        delegate.setShouldRequest(true)
        delegate.setCallback(object : PermissionFlowCallback {
            override fun onRequested() {
                interceptor?.showTip(activity, denied)
            }

            override fun onFinished() {
                interceptor?.dismissTip()
                ActivityCleanup.cleanUp(activity)
                // Every requested permission is re-checked, not only the ones just asked for, so
                // granted also includes those granted before.
                val (granted, stillDenied) = permissions.partition(::isGranted)
                result(granted.toMutableList(), stillDenied.toMutableList())
            }

            // An interrupted request only closes the tip; the result lambda is not called.
            override fun onInterrupted() {
                interceptor?.dismissTip()
            }
        })
        host.setDelegate(delegate)
        // Locked before attach, and unlocked only in onFinished through ActivityCleanup.cleanUp.
        ActivityCleanup.lockOrientation(activity)
        host.attach(activity.fragmentManager)
    }

    private fun isGranted(permission: IPermission) =
        ContextCompat.checkSelfPermission(activity, permission.name) == PackageManager.PERMISSION_GRANTED

    companion object {
        @JvmStatic
        fun with(activity: Activity) = PermissionRequester(activity)

        @JvmStatic
        fun request(activity: Activity) = PermissionRequester(activity)
    }
}
