/*
 * Collects checks on the device and process, and turns them into warning text for display.
 * getWarnings runs isEmulator, DeviceUtils.isEmulator, isRooted, getProxyWarning, detectXposed and
 * detectFrida in that order, adding one message per hit, so an empty list means none of them
 * fired. The probes read system properties by reflection, files under /proc, /dev and /system, and
 * platform services reached through appContext or a passed Context. Most probes catch their own
 * exceptions and report false or null, so a source that cannot be read counts as not detected.
 * getSimOperatorWarning, isVirtualApp, hasAccessibilityService and checkSim are public but not
 * called from getWarnings.
 */
package app.dialog

import android.accessibilityservice.AccessibilityServiceInfo
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager
import android.view.accessibility.AccessibilityManager

import com.blankj.utilcode.util.DeviceUtils

import java.io.File
import java.net.InetSocketAddress
import java.net.ServerSocket

class SimulatorDetector(private val appContext: Context) {

    // 检测常见模拟器设备参数
    private fun hasEmulatorBuildProps(): Boolean {
        // A single matching property is enough, and the comparison ignores case.
        val emulatorIndicators = mapOf(
            "ro.product.model" to "leidian",
            "ro.product.brand" to "leidian",
            "ro.product.manufacturer" to "leidian",
            "ro.build.product" to "leidian"
        )

        return emulatorIndicators.any { (key, value) ->
            getSystemProperty(key).equals(value, ignoreCase = true)
        }
    }

    // 检测CPU信息中是否含有 qemu/virtual 特征
    private fun isQemuCpu(): Boolean {
        return try {
            val cpuInfo = File("/proc/cpuinfo").readText()
            // The regex search is unanchored and case-sensitive, so any lowercase occurrence
            // anywhere in the file counts. A read failure reports false.
            cpuInfo.contains(Regex("qemu|virtual"))
        } catch (e: Exception) {
            false
        }
    }

    // 检测是否同时缺少蓝牙和闪光灯
    private fun lacksBluetoothAndFlash(): Boolean {
        // Both features must be missing, so a device that lacks only one of them passes.
        return !appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH) &&
                !appContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    // 检测 /dev/socket 中是否存在 qemu 特征文件
    private fun hasQemuSockets(): Boolean {
        // Both sockets must exist here, whereas in hasQemuFiles any one path is enough.
        return File("/dev/socket/gsm").exists() && File("/dev/socket/qemud").exists()
    }

    // 检测 qemu 相关文件
    private fun hasQemuFiles(): Boolean {
        return arrayOf(
            "/dev/socket/qemud",
            "/dev/qemu_pipe",
            "/system/lib/libc_malloc_debug_qemu.so"
        ).any { File(it).exists() }
    }

    // 检测雷电等模拟器特有文件
    private fun hasLdPlayerFiles(): Boolean {
        return arrayOf(
            "/system/lib/libdroid4x.so",
            "/system/bin/ldplayer",
            "/system/bin/ldgameservice"
        ).any { File(it).exists() }
    }

    // 检测 Telephony ID 异常
    @SuppressLint("MissingPermission")
    private fun hasFakeTelephonyIds(context: Context): Boolean {
        return try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // Null identifiers become empty strings so the comparisons need no null checks. A
            // SecurityException or any other failure is caught and reports false.
            val deviceId = telephonyManager.getDeviceId() ?: ""
            val imsi = telephonyManager.getSimSerialNumber() ?: ""

            deviceId == "000000000000000" || imsi == "89014103211118510720"
        } catch (e: Exception) {
            false
        }
    }

    // 汇总所有检测结果的提示信息
    fun getWarnings(): List<String> {
        val warnings = mutableListOf<String>()
        // The order of these checks fixes the order of the messages. A device can get both
        // emulator messages, because the library check runs independently of isEmulator.
        if (isEmulator(appContext)) {
            warnings.add("请勿使用虚拟环境")
        }
        if (DeviceUtils.isEmulator()) {
            warnings.add("请勿使用模拟器")
        }
        if (isRooted()) {
            warnings.add("请勿使用Root设备")
        }
        getProxyWarning(appContext)?.let {
            warnings.add(it)
        }
        detectXposed()?.let {
            warnings.add(it)
        }
        detectFrida()?.let {
            warnings.add(it)
        }

        return warnings
    }

    @SuppressLint("ServiceCast")
    fun getProxyWarning(context: Context): String? {
        // 检查系统属性中的代理配置
        val httpProxy = System.getProperty("http.proxyHost")
        // Only the JVM system property is read here, and the message includes the host value.
        if (!httpProxy.isNullOrEmpty()) {
            return "检测到网络代理设置: $httpProxy"
        }

        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the VPN check is skipped and no warning is returned.
        val activeNetwork = cm.activeNetwork ?: return null
        val capabilities = cm.getNetworkCapabilities(activeNetwork)

        // 检测VPN连接
        if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true) {
            return "检测到VPN连接"
        }

        return null
    }

    fun getSimOperatorWarning(context: Context): String? {
        try {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val simOperator = telephonyManager.simOperator // 获取 SIM 卡运营商代码

            // 检查是否为中国移动、电信、联通、广电的代码
            val isChinaMobile = simOperator.matches(Regex("46000|46002|46004|46007|46008"))
            val isChinaTelecom = simOperator.matches(Regex("46003|46005|46011|46006"))
            val isChinaUnicom = simOperator.matches(Regex("46001|46006|46009|46010"))
            val isChinaBroadnet = simOperator.matches(Regex("46015"))

            // matches needs the whole code to equal one alternative. For example, 46011 passes,
            // while 460011 or an empty code fails all four and returns the warning showing the
            // code.
            if (!isChinaMobile && !isChinaTelecom && !isChinaUnicom && !isChinaBroadnet) {
                return "非中国移动/电信/联通SIM卡（运营商代码：$simOperator）"
            }
        } catch (e: Exception) {
            // Any failure, such as a missing service or permission, gives this separate message
            // instead of null.
            return "无法获取SIM卡信息"
        }
        return null // 运营商验证通过
    }

    @SuppressLint("ServiceCast")
    fun hasTooFewSensors(context: Context): Boolean {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val sensors = sensorManager.getSensorList(Sensor.TYPE_ALL)
        // Every sensor type is counted, so four or fewer sensors flags the device.
        return sensors.size < 5
    }

    fun detectFrida(): String? {
        // 扫描内存映射文件
        File("/proc/self/maps").takeIf { it.exists() }?.useLines { lines ->
            lines.forEach {
                // Each mapping line of this process is scanned. The first hit returns from
                // detectFrida directly through the inline lambdas, and useLines still closes the
                // file.
                if (it.contains("frida") || it.contains("gadget")) {
                    return "检测到Frida注入"
                }
            }
        }

        // 尝试绑定Frida默认端口，失败则视为端口被占用
        val fridaPort = 27042
        // A successful bind means the port is free and the result is null. Any exception, whether
        // the port is taken or binding fails for another reason, yields the message, and use
        // closes the socket either way.
        return runCatching {
            ServerSocket().use { it.bind(InetSocketAddress(fridaPort)) }
        }.exceptionOrNull()?.let { "检测到Frida端口占用" }
    }

    fun detectXposed(): String? {
        // 检测框架文件
        if (File("/system/framework/XposedBridge.jar").exists()) {
            return "检测到Xposed框架"
        }

        // 检测Xposed API类是否存在
        return try {
            // The class loads only if it is reachable from this app's class loader. Catching
            // Throwable makes both ClassNotFoundException and linkage errors mean not found.
            Class.forName("de.robv.android.xposed.XposedHelpers")
            "Xposed API存在"
        } catch (e: Throwable) {
            null
        }
    }

    @SuppressLint("ServiceCast")
    fun isLowMemory(context: Context): Boolean {
        return try {
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val memoryInfo = ActivityManager.MemoryInfo()
            activityManager.getMemoryInfo(memoryInfo)

            val totalMem = memoryInfo.totalMem  // 总内存（单位为字节）
            val availMem = memoryInfo.availMem  // 可用内存
            val usedMem = totalMem - availMem   // 已用内存
            mapOf(
                "total" to formatSize(totalMem),
                "used" to formatSize(usedMem),
                "available" to formatSize(availMem),
                "threshold" to formatSize(memoryInfo.threshold)
            )

            // Only total memory decides the result. Below 6 × 1024³ = 6442450944 bytes counts as
            // low, so a 4 GiB device returns true and an 8 GiB device returns false.
            totalMem < 6L * 1024 * 1024 * 1024
        } catch (e: Exception) {
            false
        }
    }

    // 格式化内存大小显示
    private fun formatSize(size: Long): String = SecurityUtils.formatSize(size)

    @SuppressLint("ServiceCast")
    fun hasAccessibilityService(context: Context): Boolean {
        val accessibilityManager =
            context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
        return accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).any { service: AccessibilityServiceInfo ->
            val packageName = service.resolveInfo.serviceInfo.packageName
            // Only services from other packages count, and any package starting with com.android.
            // is ignored. One such service is enough to return true.
            packageName != context.packageName && !packageName.startsWith("com.android.")
        }
    }

    // SIM 卡运营商代码，无 SIM 卡时为空
    fun checkSim(context: Context): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).simOperator

    // 多开/虚拟容器检测：私有数据目录不是 /data/data/<包名> 或 /data/user/N/<包名>
    fun isVirtualApp(context: Context): Boolean {
        val dataDir = context.applicationInfo.dataDir ?: return false
        // Regex.escape keeps the dots in the package name literal. For package a.b,
        // /data/user/10/a.b matches and returns false, while /data/data/x/a.b does not match and
        // returns true.
        return !dataDir.matches(Regex("/data/(data|user/\\d+)/" + Regex.escape(context.packageName)))
    }

    // root检测
    fun isRooted(): Boolean {
        val paths = arrayOf(
            "/system/app/Superuser.apk",
            "/sbin/su",
            "/system/bin/su",
            "/system/xbin/su",
            "/data/local/xbin/su",
            "/data/local/bin/su",
            "/system/sd/xbin/su"
        )
        // The file list is checked first. Otherwise su counts as rooted only if exec succeeds, and
        // the started process is destroyed at once with its output ignored.
        return paths.any { File(it).exists() } || try {
            Runtime.getRuntime().exec("su").destroy()
            true
        } catch (e: Exception) {
            false
        }
    }

    // 总检测机制
    fun isEmulator(context: Context): Boolean {
        // || short-circuits, so probes after the first true one are skipped. Their order therefore
        // decides which probes actually run on a flagged device.
        return hasEmulatorBuildProps() ||
                hasQemuFiles() ||
                hasTooFewSensors(context) ||
                hasQemuSockets() ||
                isQemuCpu() ||
                hasFakeTelephonyIds(context) ||
                lacksBluetoothAndFlash() ||
                hasLdPlayerFiles() ||
                isLowMemory(context)
    }

    // 通过反射读取系统属性
    private fun getSystemProperty(key: String): String {
        return try {
            // The hidden class is reached by reflection, and any failure along the way returns an
            // empty string.
            val clazz = Class.forName("android.os.SystemProperties")
            val method = clazz.getMethod("get", String::class.java)
            method.invoke(null, key) as String
        } catch (e: Exception) {
            ""
        }
    }
}
