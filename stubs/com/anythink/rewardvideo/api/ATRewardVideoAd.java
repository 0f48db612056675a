// Stand-in for the ad mediation SDK's com.anythink.rewardvideo.api.ATRewardVideoAd
// (TakuAd only holds a field of this type; it never creates one).
package com.anythink.rewardvideo.api;

public class ATRewardVideoAd {
}
