/*
 * Reads two device identifiers, the OAID from a global system setting and the IMEI from the
 * telephony service. Each returns an empty string whenever the value is missing or access is
 * refused.
 */
package device

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat

/**
 * 设备标识：OAID 与 IMEI，取不到时为空串
 */
object OaidHelper {

    /**
     * 厂商 OAID。没有 MSA SDK，只读系统设置里公开的一项（华为/荣耀的 Settings.Global "pps_oaid"），
     * 其它设备为空串。
     */
    fun getOAID(context: Context): String =
        Settings.Global.getString(context.contentResolver, "pps_oaid") ?: ""

    /** IMEI：需 READ_PHONE_STATE；Android 10 起普通应用无权读取（SecurityException），同样为空串 */
    @SuppressLint("MissingPermission", "HardwareIds")
    @Suppress("DEPRECATION")
    fun getImei(context: Context): String {
        // Without READ_PHONE_STATE the telephony service is not touched at all.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
            != PackageManager.PERMISSION_GRANTED
        ) return ""
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // API 26 and later use imei, older releases the deprecated deviceId; a null from either
        // becomes an empty string.
        return try {
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) tm.imei else tm.deviceId) ?: ""
        } catch (e: SecurityException) {
            ""
        }
    }
}
