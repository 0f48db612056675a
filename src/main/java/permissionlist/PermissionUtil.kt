package permissionlist

import android.Manifest
import com.hjq.permissions.permission.base.IPermission

/**
 * SDK 申请的权限
 */
object PermissionUtil {

    /** 读取手机状态 */
    fun getPhonePermission(): IPermission = SystemPermission(Manifest.permission.READ_PHONE_STATE)

    /** 读取图片（Android 13+ 的存储权限） */
    fun getMediaStoragePermission(): IPermission = SystemPermission(Manifest.permission.READ_MEDIA_IMAGES)

    /** 读存储（Android 13 以下） */
    fun getReadStoragePermission(): IPermission = SystemPermission(Manifest.permission.READ_EXTERNAL_STORAGE)

    /** 写存储（Android 13 以下） */
    fun getWriteStoragePermission(): IPermission = SystemPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** 基础定位：大致位置 */
    fun getLocationPermission(): IPermission = SystemPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** 精确位置 */
    fun getAccessFineLocationPermission(): IPermission = SystemPermission(Manifest.permission.ACCESS_FINE_LOCATION)

    /** 大致位置 */
    fun getAccessCoarseLocationPermission(): IPermission = SystemPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

    /** 发送通知（Android 13+） */
    fun getNotificationPermissions(): List<IPermission> = listOf(SystemPermission(Manifest.permission.POST_NOTIFICATIONS))
}
