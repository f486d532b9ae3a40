/*
 * A rewarded video ad listener type, plus static helpers that the activity's listener callbacks
 * forward to. Only logFailedToLoad has an effect: it writes an error-level log entry under the tag
 * ReVideo. The other helpers have empty bodies.
 */
package ma.mbo.oldneedforspeed.activities;

import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public interface RewardVideoListener extends RewardedVideoAdListener {

    // Default implementations the listener methods delegate to
    public final class RewardVideoCallbacks {
        public static void onAdLoaded(RewardVideoListener listener) {}
        public static void logFailedToLoad(RewardVideoListener listener, int i) {
            Log.e("ReVideo", "");
        }
        public static void onAdOpened(RewardVideoListener listener) {}
        public static void onAdStarted(RewardVideoListener listener) {}
        public static void onAdLeftApplication(RewardVideoListener listener) {}
    }
}
