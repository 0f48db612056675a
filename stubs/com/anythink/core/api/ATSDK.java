// Stand-in for the ad mediation SDK (Taku/AnyThink) entry point com.anythink.core.api.ATSDK:
// only the members TakuAd calls. Ads load only after init + start.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import com.anythink.core.debugger.CoreDebuggerManager;

public class ATSDK {
    /** Version of this stand-in. */
    private static final String SDK_VERSION_NAME = "stand-in-1.0";

    static Context context;
    static String appId;
    static volatile boolean started;
    static volatile boolean networkLogDebug;

    public static void init(Context ctx, String appId, String appKey) {
        context = ctx.getApplicationContext();
        ATSDK.appId = appId;
    }

    /** 开始加载广告：之后自动加载的广告位才会就绪 */
    public static void start() {
        started = context != null;
    }

    public static void setNetworkLogDebug(boolean debug) {
        networkLogDebug = debug;
    }

    /** 集成检查：打印初始化状态 */
    public static void integrationChecking(Context ctx) {
        Log.i("anythink", "integration: appId=" + appId + " started=" + started);
    }

    /** 以 json 字符串交回设备信息 */
    public static void testModeDeviceInfo(Context ctx, DeviceInfoCallback callback) {
        callback.deviceInfo(new CoreDebuggerManager.DeviceInfo().deviceInfoJsonObj.toString());
    }

    public static String getSDKVersionName() {
        return SDK_VERSION_NAME;
    }
}
