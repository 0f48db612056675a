// Stand-in for the ad mediation SDK's callback of ATSDK.testModeDeviceInfo (com.anythink.core.api).
package com.anythink.core.api;

public interface DeviceInfoCallback {
    void deviceInfo(String deviceInfoJson);
}
