// Stand-in for the Google Mobile Ads SDK's interstitial: loading makes it loaded at once; showing
// logs it under the tag "Ads" and, as no person is there to dismiss it, closes it again.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * No ad unit ID is needed here, and onAdLoaded fires before loadAd returns, while the real SDK
     * needs the ID and reports the load later.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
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
        Log.i("Ads", "interstitial shown: " + adUnitId);
        if (listener != null) {
            listener.onAdOpened();
            listener.onAdClosed();
        }
    }
}
