// Stand-in internals of the ad mediation SDK (no counterpart the project calls): the state of one
// auto-load ad format (ATRewardVideoAutoAd / ATInterstitialAutoAd) — registered placements, their
// ready ads (the caches ATSDKGlobalSetting.clearCache removes from) and local extras.
package com.anythink.core.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ATAutoAdPlacements {
    /** Load results of one placement, handed on the main looper. */
    public interface LoadListener {
        void onLoaded(String placementId);

        void onFailed(String placementId, AdError error);
    }

    /** Ready ads of every placement, all formats. */
    private static final Map<String, List<ATAdInfo>> CACHES = new HashMap<>();

    private final int adSourceAdType;
    private final double ecpm;
    private final Set<String> placements = new HashSet<>();
    private final Map<String, Map<String, String>> localExtras = new HashMap<>();
    private LoadListener listener;

    public ATAutoAdPlacements(int adSourceAdType, double ecpm) {
        this.adSourceAdType = adSourceAdType;
        this.ecpm = ecpm;
    }

    /** 广告只在 ATSDK.init + start 之后加载 */
    public static boolean sdkStarted() {
        return ATSDK.started;
    }

    public static void postMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** 一条广告播放期间相邻两个回调之间的时间（真实时间，毫秒） */
    private static final long PLAY_STEP_MS = 150;
    private static final ScheduledExecutorService PLAYER = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "ad-stand-in-player");
        t.setDaemon(true);
        return t;
    });

    /** 播放一条广告：各回调依次交到主线程，相隔 PLAY_STEP_MS，如同广告在播放，而不是一下子全部交出 */
    public static void play(Runnable... steps) {
        for (int i = 0; i < steps.length; i++) {
            Runnable step = steps[i];
            PLAYER.schedule(() -> postMain(step), i * PLAY_STEP_MS, TimeUnit.MILLISECONDS);
        }
    }

    public synchronized void init(String[] placementIds, LoadListener listener) {
        this.listener = listener;
        add(placementIds);
    }

    /** 登记广告位并自动加载（已有缓存则不再加载） */
    public synchronized void add(String[] placementIds) {
        for (String id : placementIds) {
            if (id == null) continue;
            placements.add(id);
            load(id);
        }
    }

    public synchronized void remove(String[] placementIds) {
        for (String id : placementIds) {
            if (id != null) placements.remove(id);
        }
    }

    public synchronized boolean isReady(String placementId) {
        return placements.contains(placementId) && !checkValidAdCaches(placementId).isEmpty();
    }

    /** 取出一条待展示的广告；没有则为 null */
    public synchronized ATAdInfo take(String placementId) {
        if (!placements.contains(placementId)) return null;
        synchronized (CACHES) {
            List<ATAdInfo> cache = CACHES.get(placementId);
            return cache == null || cache.isEmpty() ? null : cache.remove(0);
        }
    }

    /** 展示完毕后自动补一条 */
    public synchronized void reload(String placementId) {
        if (placements.contains(placementId)) load(placementId);
    }

    public synchronized void setLocalExtra(String placementId, Map<String, String> extra) {
        if (placementId != null) localExtras.put(placementId, new HashMap<>(extra));
    }

    public static List<ATAdInfo> checkValidAdCaches(String placementId) {
        synchronized (CACHES) {
            List<ATAdInfo> cache = placementId == null ? null : CACHES.get(placementId);
            return cache == null ? new ArrayList<>() : new ArrayList<>(cache);
        }
    }

    static void clearCache(String placementId, List<ATAdInfo> caches) {
        synchronized (CACHES) {
            List<ATAdInfo> cache = placementId == null ? null : CACHES.get(placementId);
            if (cache != null && caches != null) cache.removeAll(caches);
        }
    }

    /**
     * Once ATSDK has started, a load here succeeds at once with one made-up ad and never fails,
     * unlike the real SDK, which fetches ads over the network and can fail for lack of fill or a
     * network error.
     */
    private void load(String id) {
        LoadListener l = listener;
        if (!sdkStarted()) {
            AdError error = new AdError("2002", "SDK not initialised");
            if (l != null) postMain(() -> l.onFailed(id, error));
            return;
        }
        synchronized (CACHES) {
            List<ATAdInfo> cache = CACHES.computeIfAbsent(id, k -> new ArrayList<>());
            if (!cache.isEmpty()) return;
            cache.add(new ATAdInfo(id, adSourceAdType, ecpm));
        }
        if (ATSDK.networkLogDebug) Log.d("anythink", "loaded " + id);
        if (l != null) postMain(() -> l.onLoaded(id));
    }
}
