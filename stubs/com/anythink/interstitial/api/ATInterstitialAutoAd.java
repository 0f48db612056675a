// Stand-in for the ad mediation SDK's auto-loading interstitial com.anythink.interstitial.api.ATInterstitialAutoAd.
// Nothing is drawn here: show() hands the listener show → video start → video end → close on the main
// looper, one step after another (ATAutoAdPlacements.play).
package com.anythink.interstitial.api;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAutoAdPlacements;
import com.anythink.core.api.AdError;

import java.util.List;
import java.util.Map;

public class ATInterstitialAutoAd {
    /** 插屏：广告形式 3，eCPM 15 元 */
    private static final ATAutoAdPlacements PLACEMENTS = new ATAutoAdPlacements(3, 15.0);

    public static void init(Activity activity, String[] placementIds, ATInterstitialAutoLoadListener listener) {
        PLACEMENTS.init(placementIds, new ATAutoAdPlacements.LoadListener() {
            @Override
            public void onLoaded(String placementId) {
                listener.onInterstitialAutoLoaded(placementId);
            }

            @Override
            public void onFailed(String placementId, AdError error) {
                listener.onInterstitialAutoLoadFail(placementId, error);
            }
        });
    }

    public static void addPlacementId(String[] placementIds) {
        PLACEMENTS.add(placementIds);
    }

    public static void removePlacementId(String[] placementIds) {
        PLACEMENTS.remove(placementIds);
    }

    public static boolean isAdReady(String placementId) {
        return PLACEMENTS.isReady(placementId);
    }

    public static List<ATAdInfo> checkValidAdCaches(String placementId) {
        return ATAutoAdPlacements.checkValidAdCaches(placementId);
    }

    public static void setLocalExtra(String placementId, Map<String, String> localExtra) {
        PLACEMENTS.setLocalExtra(placementId, localExtra);
    }

    /**
     * The activity and scenario arguments are ignored here, while the real SDK shows the ad over
     * the given activity.
     */
    public static void show(Activity activity, String placementId, String scenario, ATInterstitialAutoEventListener listener) {
        ATAdInfo info = PLACEMENTS.take(placementId);
        if (info == null) {
            ATAutoAdPlacements.postMain(() -> listener.onInterstitialAdVideoError(new AdError("4001", "ad not ready: " + placementId)));
            return;
        }
        ATAutoAdPlacements.play(
                () -> listener.onInterstitialAdShow(info),
                () -> listener.onInterstitialAdVideoStart(info),
                () -> listener.onInterstitialAdVideoEnd(info),
                () -> {
                    listener.onInterstitialAdClose(info);
                    PLACEMENTS.reload(placementId);
                });
    }
}
