// Stand-in for the ad mediation SDK's splash ad com.anythink.splashad.api.ATSplashAd.
// Nothing is drawn here: loadAd() makes it ready (onAdLoaded), show() hands onAdShow then onAdDismiss.
package com.anythink.splashad.api;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATAutoAdPlacements;
import com.anythink.core.api.AdError;

public class ATSplashAd {
    /** 开屏：广告形式 4，eCPM 10 元 */
    private static final int AD_TYPE = 4;
    private static final double ECPM = 10.0;

    private final String placementId;
    private final ATSplashAdListener listener;
    private volatile ATAdInfo ad;

    public ATSplashAd(Context context, String placementId, ATSplashAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void loadAd() {
        if (!ATAutoAdPlacements.sdkStarted()) {
            ATAutoAdPlacements.postMain(() -> listener.onNoAdError(new AdError("2002", "SDK not initialised")));
            return;
        }
        ad = new ATAdInfo(placementId, AD_TYPE, ECPM);
        // This always reports isTimeout as false and never calls onAdLoadTimeout, while a real
        // splash load can time out during its fetch.
        ATAutoAdPlacements.postMain(() -> listener.onAdLoaded(false));
    }

    public boolean isAdReady() {
        return ad != null;
    }

    public void show(Activity activity, ViewGroup container) {
        ATAdInfo info = ad;
        ad = null;
        if (info == null) {
            ATAutoAdPlacements.postMain(() -> listener.onNoAdError(new AdError("4001", "ad not ready: " + placementId)));
            return;
        }
        ATAutoAdPlacements.play(
                () -> listener.onAdShow(info),
                () -> listener.onAdDismiss(info, new ATSplashAdExtraInfo()));
    }
}
