// Stand-in for the Google Mobile Ads SDK's reward: the stand-in ads grant none.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
