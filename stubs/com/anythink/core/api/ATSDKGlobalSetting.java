// Stand-in for the ad mediation SDK's com.anythink.core.api.ATSDKGlobalSetting.
package com.anythink.core.api;

import java.util.List;

public class ATSDKGlobalSetting {
    /** 从广告位的缓存里删掉给出的那些广告 */
    public static void clearCache(String placementId, List<ATAdInfo> caches) {
        ATAutoAdPlacements.clearCache(placementId, caches);
    }
}
