/*
 * Plays races through Player and checks what the screens show: the countdown and its pause, the
 * lane controls with their sound, the score growing by the speed per row, the speed rising over
 * time, the freeze after a crash, the ads after five and ten crashes, and rows that always leave
 * room. Unlike the other screen tests, nothing is signed out here.
 */
package ma.mbo.oldneedforspeed;

import static ma.mbo.oldneedforspeed.Player.click;
import static ma.mbo.oldneedforspeed.Player.crash;
import static ma.mbo.oldneedforspeed.Player.drive;
import static ma.mbo.oldneedforspeed.Player.field;
import static ma.mbo.oldneedforspeed.Player.idle;
import static ma.mbo.oldneedforspeed.Player.screen;
import static ma.mbo.oldneedforspeed.Player.startRace;
import static ma.mbo.oldneedforspeed.Player.text;
import static ma.mbo.oldneedforspeed.Player.touch;
import static ma.mbo.oldneedforspeed.Player.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Instrumentation;
import android.media.MediaPlayer;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.List;

import ma.mbo.oldneedforspeed.activities.HomeActivity;
import ma.mbo.oldneedforspeed.fragments.PlayFourFragment;
import ma.mbo.oldneedforspeed.fragments.PlayTwoFragment;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;
import ma.mbo.oldneedforspeed.utils.TrackGenerator;
import ma.mbo.oldneedforspeed.views.OldCarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RaceTest {
    private HomeActivity activity;

    @Before
    public void launch() throws Exception {
        activity = Start.launch();
    }

    private int score() {
        return Integer.parseInt(text(activity, R.id.txtScore));
    }

    private boolean adShown(String ad) {
        // True once any Ads log entry begins with the name followed by " shown"; the test never
        // clears the log, so the result stays true.
        return ShadowLog.getLogsForTag("Ads").stream().anyMatch(item -> item.msg.startsWith(ad + " shown"));
    }

    @Test
    public void countdownThenTheCarRuns() {
        click(activity, R.id.play);
        click(activity, R.id.play_2);
        assertTrue(screen(activity) instanceof PlayTwoFragment);
        assertEquals("3", text(activity, R.id.countDown));
        idle(1000);
        assertEquals("2", text(activity, R.id.countDown));
        idle(1000);
        assertEquals("1", text(activity, R.id.countDown));
        OldCarView car = view(activity, R.id.playerView);
        float scrollY = field(car, "scrollY");
        idle(1000);
        // An empty countdown text and a moved scrollY mark the end of the three-second count.
        assertEquals("", text(activity, R.id.countDown));
        assertNotEquals(scrollY, (float) field(car, "scrollY"), 0);
    }

    @Test
    public void countdownGoesOnAfterAPauseInIt() {
        click(activity, R.id.play);
        click(activity, R.id.play_2);
        idle(1000);
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(activity);
        // Five paused seconds leave the count at 2, so the countdown halts while paused and
        // resumes where it stopped.
        idle(5000);
        assertEquals("2", text(activity, R.id.countDown));
        host.callActivityOnResume(activity);
        idle(1000);
        assertEquals("1", text(activity, R.id.countDown));
        idle(1000);
        assertEquals("", text(activity, R.id.countDown));
    }

    @Test
    public void laneControlMovesTheCarWithTheEffectSound() {
        OldCarView car = startRace(activity, R.id.play_3);
        touch(view(activity, R.id.c1));
        assertEquals(1, (int) field(car, "laneIndex"));
        // Reads the fragment's dotPlayer field, which the touch has started.
        assertTrue(Player.<MediaPlayer>field(screen(activity), "dotPlayer").isPlaying());
    }

    @Test
    public void fourLaneRaceMovesTheCarToLaneFour() {
        OldCarView car = startRace(activity, R.id.play_4);
        assertTrue(screen(activity) instanceof PlayFourFragment);
        assertEquals(4, (int) field(car, "laneCount"));
        touch(view(activity, R.id.c4));
        assertEquals(4, (int) field(car, "laneIndex"));
    }

    @Test
    public void rowsPassedAddTheSpeedWhichRisesEveryThirtySeconds() {
        // The value is stored before the race starts, so the race reads 5.
        PreferenceStore.INSTANCE.setInt(activity, "preferred_speed", 5);
        startRace(activity, R.id.play_2);
        drive(activity, 29_000);
        assertEquals("5", text(activity, R.id.txtSpeed));
        // A positive multiple of 5 shows that each passed row adds the current speed; for example,
        // three rows give 15.
        assertTrue(score() > 0 && score() % 5 == 0);
        drive(activity, 1_500);
        // 29 s plus 1.5 s crosses 30 s of driving, so the speed now shows 6.
        assertEquals("6", text(activity, R.id.txtSpeed));
        int scoreAtSix = score();
        drive(activity, 5_000);
        // Gains after the rise come in sixes, so two rows add 12.
        assertTrue(score() > scoreAtSix && (score() - scoreAtSix) % 6 == 0);
    }

    @Test
    public void crashFreezesTheRaceAndShowsTheResult() {
        OldCarView car = startRace(activity, R.id.play_2);
        assertTrue(crash().isShowing());
        float scrollY = field(car, "scrollY");
        idle(1000);
        // An unchanged scrollY after a further second shows the race stopped while the dialog is
        // showing.
        assertEquals(scrollY, (float) field(car, "scrollY"), 0);
    }

    @Test
    public void fifthCrashShowsTheInterstitialAndTenthTheRewardedAd() {
        startRace(activity, R.id.play_2);
        for (int crashes = 1; crashes <= 10; crashes++) {
            crash().findViewById(R.id.restart).performClick();
            // The interstitial log entry appears at the fifth crash and stays; the rewarded video
            // is expected only at the tenth.
            assertEquals(crashes >= 5, adShown("interstitial"));
            assertEquals(crashes == 10, adShown("rewarded video"));
        }
        // Both ads end up loaded again after their showings.
        assertTrue(Player.<InterstitialAd>field(activity, "interstitialAd").isLoaded());
        assertTrue(Player.<RewardedVideoAd>field(activity, "rewardedVideoAd").isLoaded());
    }

    @Test
    public void rowsHoldACarAndLeaveALaneFree() {
        for (int lanes = 2; lanes <= 4; lanes++) {
            // Generates 1000 rows for each lane count from 2 to 4, each with the right length and
            // holding both a car and a free lane.
            for (int row = 0; row < 1000; row++) {
                List<Boolean> cars = TrackGenerator.instance.generateRow(lanes);
                assertEquals(lanes, cars.size());
                assertTrue(cars.contains(true) && cars.contains(false));
            }
        }
    }
}
