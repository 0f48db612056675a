// Stand-in for the ad mediation SDK's com.anythink.core.api.ATSDKUtils.
package com.anythink.core.api;

public class ATSDKUtils {
    /** 美元兑人民币汇率：这里没有汇率服务，用固定值 7.2 */
    private static final double USD_TO_RMB_RATE = 7.2;

    public static double getUsdChangeToRmbRate() {
        return USD_TO_RMB_RATE;
    }
}
