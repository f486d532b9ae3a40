// Stand-in for the Google Mobile Ads SDK's banner view: a loaded banner is a plain grey bar,
// and the load is logged under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public final class AdView extends View {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This stub loads with no ad size or ad unit ID set, while the real AdView requires both
     * first.
     */
    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.GRAY);
        Log.i("Ads", "banner loaded");
    }
}
