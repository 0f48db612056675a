// Stand-in for the ad mediation SDK's com.anythink.core.api.ATDeviceUtils.
package com.anythink.core.api;

/** 没有设备广告标识可取（无 OAID/GAID 服务）：都返回空串 */
public class ATDeviceUtils {
    public static String getOaid() {
        return "";
    }

    public static String getGaid() {
        return "";
    }
}
