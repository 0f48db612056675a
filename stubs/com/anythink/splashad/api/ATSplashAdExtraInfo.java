// Stand-in for the ad mediation SDK's com.anythink.splashad.api.ATSplashAdExtraInfo
// (handed to onAdDismiss; TakuAd reads none of its members).
package com.anythink.splashad.api;

public class ATSplashAdExtraInfo {
}
