// Stand-in for the ad mediation SDK's debugger com.anythink.core.debugger.CoreDebuggerManager:
// setDeviceInfoGetter hands back the device info (its ids as a JSONObject in deviceInfoJsonObj).
package com.anythink.core.debugger;

import android.content.Context;

import com.anythink.core.api.ATDeviceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreDebuggerManager {
    private static final CoreDebuggerManager INSTANCE = new CoreDebuggerManager();

    public static CoreDebuggerManager getInstance() {
        return INSTANCE;
    }

    public void setDeviceInfoGetter(Context context, DeviceInfoGetter getter) {
        getter.onDeviceInfoCallback(new DeviceInfo());
    }

    public interface DeviceInfoGetter {
        void onDeviceInfoCallback(DeviceInfo deviceInfo);
    }

    /** 设备信息：oaid / gaid */
    public static class DeviceInfo {
        public final JSONObject deviceInfoJsonObj = new JSONObject();

        public DeviceInfo() {
            try {
                deviceInfoJsonObj.put("oaid", ATDeviceUtils.getOaid());
                deviceInfoJsonObj.put("gaid", ATDeviceUtils.getGaid());
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
