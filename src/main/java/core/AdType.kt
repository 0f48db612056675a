/*
 * Names the three ad kinds: reward, interstitial and customized.
 */
package core

/**
 * 广告类型
 */
enum class AdType {
    REWARD,
    INTERSTITIAL,
    CUSTOMIZE
}
