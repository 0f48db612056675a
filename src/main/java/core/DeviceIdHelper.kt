/*
 * Hands the OAID to a callback on the main thread; the read and the callback are posted to the
 * main looper, so they run later.
 */
package core

import android.os.Handler
import android.os.Looper
import com.cl.sdk.SDKApplication
import device.OaidHelper

/**
 * 异步取设备 OAID（与 [OaidHelper.getOAID] 同值），结果在主线程回调
 */
object DeviceIdHelper {
    fun fetch(callback: (String) -> Unit) {
        Handler(Looper.getMainLooper()).post {
            callback(OaidHelper.getOAID(SDKApplication.getInstance()))
        }
    }
}
