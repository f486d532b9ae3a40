/*
 * Hosts the game's fragments, plays looping background music and manages a rewarded video ad and
 * an interstitial ad. onCreate shows the main menu, prepares the MediaPlayer from a bundled asset,
 * then gets the rewarded ad instance, attaches its listener and starts loading both ads. The
 * lifecycle callbacks start, pause and release the player according to the sound_enabled
 * preference, which defaults to true. Fragments reach the ads through the AdsEventListener
 * methods, which show an ad only once it has loaded.
 */
package ma.mbo.oldneedforspeed.activities;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import ma.mbo.oldneedforspeed.R;
import ma.mbo.oldneedforspeed.utils.FragmentNavigator;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;

public final class HomeActivity extends FragmentActivity implements AdsEventListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_home);
        FragmentNavigator.INSTANCE.showMainMenuFragment(this);
        // The player is created here so mediaPlayer is non-null when onResume, which follows
        // onCreate, uses it.
        this.initPlayer();
        // The listener is attached before the first load below, so its callbacks cover that load
        // too.
        this.rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);

        // Closing and completing both request a fresh rewarded ad, so another one loads after
        // either fires.
        this.rewardedVideoAd.setRewardedVideoAdListener(new RewardVideoListener() {
            @Override
            public void onRewarded(RewardItem rewardItem) {
            }

            @Override
            public void onRewardedVideoAdOpened() {
                // The open, start, leave, load and failure callbacks forward to static helpers in
                // RewardVideoCallbacks, passing this listener.
                RewardVideoListener.RewardVideoCallbacks.onAdOpened(this);
            }

            @Override
            public void onRewardedVideoStarted() {
                RewardVideoListener.RewardVideoCallbacks.onAdStarted(this);
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                RewardVideoListener.RewardVideoCallbacks.onAdLeftApplication(this);
            }

            @Override
            public void onRewardedVideoAdClosed() {
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAdLoaded() {
                RewardVideoListener.RewardVideoCallbacks.onAdLoaded(this);
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                // Forwards the error code to the logging helper; this callback requests no new
                // load.
                RewardVideoListener.RewardVideoCallbacks.logFailedToLoad(this, errorCode);
            }

            @Override
            public void onRewardedVideoCompleted() {
                loadRewardedAd();
            }
        });
        // Both ads start loading now; until a load finishes, the show methods do nothing.
        this.loadRewardedAd();
        this.loadInterstitialAd();
    }

    /**
     * Loads old_car_music.mp3 from the app's assets into a new MediaPlayer and prepares it
     * synchronously, so later calls can start it at once. Any failure from openFd, setDataSource
     * or prepare escapes onCreate as an unchecked throw.
     */
    private final void initPlayer() {
        try {
            AssetFileDescriptor descriptor = this.getAssets().openFd("old_car_music.mp3");
            this.mediaPlayer = new MediaPlayer();
            // The offset and length are needed because an asset descriptor points into the
            // packaged APK file, not into a standalone file.
            this.mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            this.mediaPlayer.prepare();
            descriptor.close();
        } catch (Throwable thrown) {
            // rethrow never returns, so the throw keyword here only satisfies the compiler's flow
            // check. T is inferred, so no throws clause is needed.
            throw rethrow(thrown);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The preference is read on each resume, so a change made while paused takes effect here.
        // Looping is set before start so the track repeats.
        if (PreferenceStore.INSTANCE.getBoolean(this, "sound_enabled", true)) {
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.start();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Uses the same preference check as onResume.
        if (PreferenceStore.INSTANCE.getBoolean(this, "sound_enabled", true)) {
            this.mediaPlayer.pause();
        }

    }

    @Override
    protected void onDestroy() {
        // Stop, then release, frees the native player before the activity is torn down;
        // mediaPlayer must not be used after this.
        this.mediaPlayer.stop();
        this.mediaPlayer.release();
        super.onDestroy();
    }

    /**
     * Applies the current sound_enabled value at once, for example after the setting changes while
     * the activity is running: true starts looping playback and false pauses it.
     */
    public final void updateMusic() {
        if (PreferenceStore.INSTANCE.getBoolean(this, "sound_enabled", true)) {
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.start();
        } else {
            this.mediaPlayer.pause();
        }

    }

    /**
     * Each call builds a fresh AdRequest and loads into the same rewardedVideoAd instance. It runs
     * from onCreate and after a rewarded ad closes or completes.
     */
    private final void loadRewardedAd() {
        AdRequest request = (new AdRequest.Builder()).build();
        String adUnitId = this.getString(R.string.rewarded_ad_unit_id);
        this.rewardedVideoAd.loadAd(adUnitId, request);
    }

    /**
     * Creates a new InterstitialAd bound to this activity and starts its first load; it is called
     * only from onCreate.
     */
    private final void loadInterstitialAd() {
        this.interstitialAd = new InterstitialAd(this);
        String adUnitId = this.getString(R.string.interstitial_ad_unit_id);
        this.interstitialAd.setAdUnitId(adUnitId);
        this.interstitialAd.loadAd((new AdRequest.Builder()).build());
        // The listener reloads into this same InterstitialAd object when the ad closes. It is
        // attached after the first loadAd call.
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Reads the interstitialAd field when the ad closes, so it reloads whichever
                // object the field holds at that moment.
                interstitialAd.loadAd((new AdRequest.Builder()).build());
            }
        });
    }

    /**
     * Shows only when a load has finished; otherwise the request is dropped and nothing is queued.
     */
    private final void tryShowRewardedAd() {
        if (this.rewardedVideoAd.isLoaded()) {
            this.rewardedVideoAd.show();
        }

    }

    private final void tryShowInterstitialAd() {
        if (this.interstitialAd.isLoaded()) {
            this.interstitialAd.show();
        }

    }

    /**
     * The AdsEventListener entry points delegate to the private try-show methods.
     */
    @Override
    public void showRewardedAd() {
        this.tryShowRewardedAd();
    }

    @Override
    public void showInterstitialAd() {
        this.tryShowInterstitialAd();
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Set in initPlayer during onCreate and released in onDestroy; the lifecycle methods and
     * updateMusic expect it to be non-null.
     */
    private MediaPlayer mediaPlayer;
    private RewardedVideoAd rewardedVideoAd;
    private InterstitialAd interstitialAd;
}
