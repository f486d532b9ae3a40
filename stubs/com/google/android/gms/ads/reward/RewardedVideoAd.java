// Stand-in for the Google Mobile Ads SDK's rewarded video: loading makes it loaded at once;
// showing logs it under the tag "Ads" and, as no person is there to watch it, closes it again.
package com.google.android.gms.ads.reward;

import android.util.Log;

import com.google.android.gms.ads.AdRequest;

public final class RewardedVideoAd {
    private RewardedVideoAdListener listener;
    private String adUnitId;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        this.adUnitId = adUnitId;
        loaded = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        Log.i("Ads", "rewarded video shown: " + adUnitId);
        // Never calls onRewardedVideoStarted, onRewarded or onRewardedVideoCompleted, which the
        // real SDK calls when a video plays through.
        if (listener != null) {
            listener.onRewardedVideoAdOpened();
            listener.onRewardedVideoAdClosed();
        }
    }
}
