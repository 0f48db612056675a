// Stand-in for the Tencent GDT ad SDK's com.qq.e.comm.managers.setting.GlobalSetting:
// keeps the "collect app install status" switch (nothing here collects anything).
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static volatile boolean enableCollectAppInstallStatus;

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        enableCollectAppInstallStatus = enable;
    }
}
