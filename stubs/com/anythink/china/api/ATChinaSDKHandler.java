// Stand-in for the ad mediation SDK's China add-on com.anythink.china.api.ATChinaSDKHandler.
package com.anythink.china.api;

import android.content.Context;

import com.anythink.dlopt.api.ATApkManager;

public class ATChinaSDKHandler {
    public static ATApkManager getATApkManager(Context context) {
        return new ATApkManager();
    }
}
