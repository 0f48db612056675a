// Stand-in for the ad mediation SDK's ad description com.anythink.core.api.ATAdInfo:
// the getters TakuAd reads, with plain values derived from the placement.
package com.anythink.core.api;

import java.util.concurrent.atomic.AtomicInteger;

public class ATAdInfo {
    /** 这里唯一的广告渠道（本替身）的编号与名称 */
    public static final int NETWORK_FIRM_ID = 1;
    public static final String NETWORK_NAME = "StandIn";

    private static final AtomicInteger SEQ = new AtomicInteger();

    private final String placementId;
    private final int adSourceAdType;
    private final double ecpm;
    private final String showId;
    private final String requestId;

    /**
     * @param adSourceAdType 广告形式：1 激励视频，3 插屏，4 开屏
     * @param ecpm 该形式的 eCPM（元/千次展示）
     */
    public ATAdInfo(String placementId, int adSourceAdType, double ecpm) {
        int n = SEQ.incrementAndGet();
        this.placementId = placementId;
        this.adSourceAdType = adSourceAdType;
        this.ecpm = ecpm;
        this.showId = placementId + "_" + n;
        this.requestId = "req_" + n;
    }

    public String getPlacementId() { return placementId; }

    public double getEcpm() { return ecpm; }

    /** 没有加密：原样带 ecpm，secretId 为空 */
    public String getEncEcpmInfo() { return String.valueOf(ecpm); }

    public String getSecretId() { return ""; }

    public String getShowId() { return showId; }

    public String getRequestId() { return requestId; }

    public String getNetworkPlacementId() { return "net_" + placementId; }

    public String getAdsourceId() { return "src_" + placementId; }

    public int getNetworkFirmId() { return NETWORK_FIRM_ID; }

    public String getNetworkName() { return NETWORK_NAME; }

    public int getAdSourceAdType() { return adSourceAdType; }

    /** 单次展示收益 = ecpm / 1000 */
    public Double getPublisherRevenue() { return ecpm / 1000; }
}
