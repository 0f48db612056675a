// Stand-in for the ad mediation SDK's auto-loading reward video com.anythink.rewardvideo.api.ATRewardVideoAutoAd.
// No video plays here: show() hands the listener start → reward → end → close on the main looper,
// one step after another (ATAutoAdPlacements.play).
package com.anythink.rewardvideo.api;

import android.app.Activity;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAutoAdPlacements;
import com.anythink.core.api.AdError;

import java.util.List;
import java.util.Map;

public class ATRewardVideoAutoAd {
    /** 激励视频：广告形式 1，eCPM 30 元 */
    private static final ATAutoAdPlacements PLACEMENTS = new ATAutoAdPlacements(1, 30.0);

    public static void init(Activity activity, String[] placementIds, ATRewardVideoAutoLoadListener listener) {
        PLACEMENTS.init(placementIds, new ATAutoAdPlacements.LoadListener() {
            @Override
            public void onLoaded(String placementId) {
                listener.onRewardVideoAutoLoaded(placementId);
            }

            @Override
            public void onFailed(String placementId, AdError error) {
                listener.onRewardVideoAutoLoadFail(placementId, error);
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
    public static void show(Activity activity, String placementId, String scenario, ATRewardVideoAutoEventListener listener) {
        ATAdInfo info = PLACEMENTS.take(placementId);
        if (info == null) {
            ATAutoAdPlacements.postMain(() -> listener.onRewardedVideoAdPlayFailed(new AdError("4001", "ad not ready: " + placementId), null));
            return;
        }
        ATAutoAdPlacements.play(
                () -> listener.onRewardedVideoAdPlayStart(info),
                () -> listener.onReward(info),
                () -> listener.onRewardedVideoAdPlayEnd(info),
                () -> {
                    listener.onRewardedVideoAdClosed(info);
                    PLACEMENTS.reload(placementId);
                });
    }
}
