/*
 * The application entry point. Before any activity is created, it starts Crashlytics through
 * Fabric and initializes the Mobile Ads SDK with the app ID from resources.
 */
package ma.mbo.oldneedforspeed.application;

import io.fabric.sdk.android.Fabric;

import android.app.Application;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.ads.MobileAds;

import ma.mbo.oldneedforspeed.R;

public final class NeedForSpeedApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        MobileAds.initialize(this, this.getString(R.string.admob_app_id));
    }
}
