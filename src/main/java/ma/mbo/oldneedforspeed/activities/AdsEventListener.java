/*
 * Two ad-display callbacks; HomeActivity implements them, and the race fragment factories pass
 * them on.
 */
package ma.mbo.oldneedforspeed.activities;

public interface AdsEventListener {
    void showRewardedAd();
    void showInterstitialAd();
}
