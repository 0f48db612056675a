// Stand-in for the ad mediation SDK's download manager com.anythink.dlopt.api.ATApkManager
// (TakuAd only keeps the instance; it calls none of its members).
package com.anythink.dlopt.api;

public class ATApkManager {
}
