// Stand-in for the ad mediation SDK's com.anythink.interstitial.api.ATInterstitial
// (TakuAd only holds a field of this type; it never creates one).
package com.anythink.interstitial.api;

public class ATInterstitial {
}
