/*
 * An IPermission backed by a plain permission name. Only that string is parcelled, and CREATOR
 * rebuilds the object from it, which lets lists of them travel in a Bundle.
 */
package permissionlist

import android.os.Parcel
import android.os.Parcelable
import com.hjq.permissions.permission.base.IPermission

/**
 * 按系统权限名申请的权限
 */
class SystemPermission(private val permissionName: String) : IPermission {

    override fun getName(): String = permissionName

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(permissionName)

    companion object {
        // @JvmField exposes CREATOR as a static field, which is where Parcelable lookup expects
        // it.
        @JvmField
        val CREATOR = object : Parcelable.Creator<SystemPermission> {
            override fun createFromParcel(source: Parcel) = SystemPermission(source.readString()!!)
            override fun newArray(size: Int) = arrayOfNulls<SystemPermission>(size)
        }
    }
}
