/*
 * Exercises the main menu through Player: the sound and effect toggles swapping their icon and
 * storing their flag, play and back, the share chooser, the message after a failed sign-in, the
 * banner ad log, and the animated demo cars. Each test relaunches the app signed out. Private
 * fields of the activity and the demo view are read by reflection.
 */
package ma.mbo.oldneedforspeed;

import static ma.mbo.oldneedforspeed.Player.click;
import static ma.mbo.oldneedforspeed.Player.field;
import static ma.mbo.oldneedforspeed.Player.idle;
import static ma.mbo.oldneedforspeed.Player.screen;
import static ma.mbo.oldneedforspeed.Player.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.common.api.Status;

import java.util.List;

import ma.mbo.oldneedforspeed.activities.HomeActivity;
import ma.mbo.oldneedforspeed.fragments.LevelSelectFragment;
import ma.mbo.oldneedforspeed.fragments.MainMenuFragment;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;
import ma.mbo.oldneedforspeed.views.OldCarDemoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    private HomeActivity activity;

    @Before
    public void launch() throws Exception {
        Player.signOut();
        activity = Start.launch();
    }

    private int icon(int button) {
        // Returns the drawable resource id that Robolectric recorded for the button's current
        // image.
        return shadowOf(((ImageButton) view(activity, button)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void soundToggleSwapsTheIconStoresTheFlagAndPausesTheMusic() {
        // The activity's own player, read by field name, so the test checks the music that the
        // toggle controls.
        MediaPlayer music = field(activity, "mediaPlayer");
        click(activity, R.id.sound);
        assertEquals(R.drawable.ic_volume_off_white_24px, icon(R.id.sound));
        assertFalse(PreferenceStore.INSTANCE.getBoolean(activity, "sound_enabled", true));
        assertFalse(music.isPlaying());
        click(activity, R.id.sound);
        assertEquals(R.drawable.ic_volume_up_white_24px, icon(R.id.sound));
        assertTrue(music.isPlaying());
    }

    @Test
    public void effectToggleSwapsTheIconAndStoresTheFlag() {
        click(activity, R.id.effect);
        assertEquals(R.drawable.music_off_24px, icon(R.id.effect));
        // Each read uses the opposite default of the value it expects, so only a stored flag can
        // pass: false here and true below.
        assertFalse(PreferenceStore.INSTANCE.getBoolean(activity, "effect_enabled", true));
        click(activity, R.id.effect);
        assertEquals(R.drawable.music_on_24px, icon(R.id.effect));
        assertTrue(PreferenceStore.INSTANCE.getBoolean(activity, "effect_enabled", false));
    }

    @Test
    public void playShowsTheLevelScreenAndBackReturns() {
        click(activity, R.id.play);
        assertTrue(screen(activity) instanceof LevelSelectFragment);
        // Pops the back stack entry that added the level screen, which leaves the menu on top once
        // the looper runs.
        activity.onBackPressed();
        idle(100);
        assertTrue(screen(activity) instanceof MainMenuFragment);
    }

    @Test
    public void shareOffersTheStoreLink() {
        click(activity, R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id=ma.mbo.oldneedforspeed"));
    }

    private String failedSignIn(Status status) {
        ((ViewGroup) view(activity, R.id.sign_in_button)).getChildAt(0).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Delivers a cancelled result carrying the status; the latest alert dialog's message is
        // what the user would read.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_CANCELED, new Intent().putExtra("googleSignInStatus", status));
        idle(100);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void failedSignInShowsItsMessageOrTheFallback() {
        // The status message is shown when there is one; the same code without a message falls
        // back to the generic text.
        assertEquals("Sign-in cancelled", failedSignIn(new Status(12501, "Sign-in cancelled")));
        assertEquals("An error happened. please try again later", failedSignIn(new Status(12501)));
    }

    @Test
    public void bannerAdLoads() {
        // ShadowLog keeps the app's Log calls, so the test looks for the message logged under the
        // Ads tag.
        List<ShadowLog.LogItem> ads = ShadowLog.getLogsForTag("Ads");
        assertTrue(ads.stream().anyMatch(item -> item.msg.equals("banner loaded")));
    }

    @Test
    public void demoCarsMoveOneStepATickAlsoAfterAResize() {
        OldCarDemoView demo = (OldCarDemoView) ((ViewGroup) screen(activity).getView()).getChildAt(0);
        // Shrinking the height by 2 px forces a new layout, which is the resize the demo must
        // survive.
        demo.layout(0, 0, demo.getWidth(), demo.getHeight() - 2);
        long resized = SystemClock.uptimeMillis();
        int before = field(demo, "scrollY");
        idle(100);
        long ticks = (SystemClock.uptimeMillis() - resized) / 10;
        // There is one tick per 10 ms, so 100 ms gives 10 ticks, and if stepY were 3 a scroll
        // change of 30 would count 10 steps. floorMod keeps the count positive when the scroll
        // wraps back by a row, so the check holds while the steps stay under one row.
        int steps = Math.floorMod((int) field(demo, "scrollY") - before, (int) field(demo, "rowHeight")) / (int) field(demo, "stepY");
        assertEquals(ticks, steps, 1);
    }
}
