/*
 * Gathers unrelated helpers: a weighted random choice of ad type, byte-size and date formatting,
 * MD5 and AES-with-Base64 encoding, the MD5 of the app's signing certificate, and checks for WiFi,
 * Bluetooth audio and USB or gamepad connections. When no activity is given, the device checks
 * fall back to the application instance. Several pairs of functions are plain aliases of each
 * other.
 */
package app.dialog

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.net.wifi.WifiManager
import android.os.Build
import android.util.Base64
import android.view.InputDevice
import androidx.core.content.ContextCompat
import app.random.RandomSource
import com.cl.sdk.SDKApplication
import core.AdType
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * 安全与设备环境工具：加密/摘要、签名、外设状态、权重随机等
 */
object SecurityUtils {

    /**
     * AES-128 密钥（16 字节，AES/ECB/PKCS5Padding）。调用方不传密钥，上报服务器用同一常量解出 sediment。
     */
    private const val AES_KEY = "clsdk4.0aeskey16"

    /**
     * 按权重随机选一种广告类型；权重为 0 的项永不选中。
     * 用项目自己的随机源（RandomSource 的默认实例）；权重全为 0 时区间为空，抛 IllegalArgumentException。
     */
    fun weightedRandom(weights: List<Pair<AdType, Int>>): AdType {
        // Example: with REWARD weighted 3 and INTERSTITIAL weighted 1, the sum is 4 and rest is
        // drawn from 0 up to 4. A rest of 2 minus 3 gives -1, which picks REWARD. A rest of 3
        // drops to 0 and then to -1, which picks INTERSTITIAL.
        var rest = RandomSource.nextIntInRange(0, weights.sumOf { it.second })
        // 依次扣减权重，落到负数的那一项即选中
        return weights.first { (_, weight) -> rest -= weight; rest < 0 }.first
    }

    /**
     * 格式化字节大小，如 1536 → "1.50 KB"。
     * 比较是严格大于，所以 1024 仍为 "1024.00 B"；最大单位 TB；小数点随默认 Locale。
     */
    fun formatSize(size: Long): String {
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var formatted = size.toDouble()
        var unitIndex = 0
        // Example: 5368709120 is divided three times to 5.0 at index 3, giving "5.00 GB". The
        // index bound stops at TB, so larger sizes show as thousands of TB, and negative sizes are
        // never divided.
        while (formatted > 1024 && unitIndex < units.size - 1) {
            formatted /= 1024
            unitIndex++
        }
        return "%.2f %s".format(formatted, units[unitIndex])
    }

    /** 当前连接 WiFi 的 BSSID，未连接时为空串 */
    @Suppress("DEPRECATION")
    fun getBssid(): String {
        val wifi = SDKApplication.getInstance().applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        return wifi.connectionInfo?.bssid ?: ""
    }

    /** 同 [getBssid] */
    fun getWifiBssid(): String = getBssid()

    /** 是否有已连接的蓝牙音频设备（A2DP/耳机）；无蓝牙权限时为 false */
    @SuppressLint("MissingPermission")
    fun isBluetoothConnected(activity: Activity?): Boolean {
        val context: Context = activity ?: SDKApplication.getInstance()
        // The permission name changed at API level S: BLUETOOTH_CONNECT is checked there and
        // later, BLUETOOTH before that.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            Manifest.permission.BLUETOOTH_CONNECT else Manifest.permission.BLUETOOTH
        if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) return false
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager?)?.adapter
            ?: return false
        // Only the A2DP and HEADSET profiles count, so a device connected through any other
        // profile reads as not connected.
        return listOf(BluetoothProfile.A2DP, BluetoothProfile.HEADSET).any {
            adapter.getProfileConnectionState(it) == BluetoothProfile.STATE_CONNECTED
        }
    }

    /** 同 [isBluetoothConnected] */
    fun isBluetoothDeviceConnected(activity: Activity?): Boolean = isBluetoothConnected(activity)

    /** 是否接有 USB 设备或游戏手柄/摇杆 */
    fun isUsbConnected(activity: Activity?): Boolean {
        val context: Context = activity ?: SDKApplication.getInstance()
        val usb = context.getSystemService(Context.USB_SERVICE) as UsbManager?
        if (usb?.deviceList?.isNotEmpty() == true) return true
        // Reached only when no USB device is listed. An input device counts only when every bit of
        // the gamepad or joystick source mask is set, so a plain keyboard does not count.
        return InputDevice.getDeviceIds().any { id ->
            val sources = InputDevice.getDevice(id)?.sources ?: 0
            (sources and InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD ||
                    (sources and InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
        }
    }

    /** 同 [isUsbConnected] */
    fun isGamepadConnected(activity: Activity?): Boolean = isUsbConnected(activity)

    /** 应用签名证书的 MD5（小写十六进制，无冒号）；取不到签名时为空串 */
    @Suppress("DEPRECATION")
    @SuppressLint("PackageManagerGetSignatures")
    fun getAppSignature(context: Context): String {
        val signature = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SIGNATURES)
            .signatures?.firstOrNull() ?: return ""
        return MessageDigest.getInstance("MD5").digest(signature.toByteArray()).toHex()
    }

    /** AES 加密（密钥 [AES_KEY]），返回密文的 Base64（无换行） */
    fun aesEncrypt(plain: String): String {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        // The UTF-8 bytes of the key string are used directly as the 16-byte AES-128 key. ECB
        // takes no IV, so the key alone is enough to decrypt the output.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(AES_KEY.toByteArray(Charsets.UTF_8), "AES"))
        return Base64.encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)), Base64.NO_WRAP)
    }

    /** 字符串（UTF-8）的 MD5，32 位小写十六进制 */
    fun md5(s: String): String =
        MessageDigest.getInstance("MD5").digest(s.toByteArray(Charsets.UTF_8)).toHex()

    /** 毫秒时间戳格式化为 "yyyy-MM-dd" */
    fun formatDate(time: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(time))

    /**
     * Each byte becomes two lowercase hex digits. A negative Byte is formatted unsigned, so -1
     * becomes "ff".
     */
    private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
}
