/*
 * Checks the crash dialog end to end: the score and best it shows, the high score stored per lane
 * count, and where each of its three buttons leads. The app starts signed out, and Player's crash
 * waits for the dialog to appear.
 */
package ma.mbo.oldneedforspeed;

import static ma.mbo.oldneedforspeed.Player.crash;
import static ma.mbo.oldneedforspeed.Player.drive;
import static ma.mbo.oldneedforspeed.Player.idle;
import static ma.mbo.oldneedforspeed.Player.screen;
import static ma.mbo.oldneedforspeed.Player.startRace;
import static ma.mbo.oldneedforspeed.Player.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import ma.mbo.oldneedforspeed.activities.HomeActivity;
import ma.mbo.oldneedforspeed.dialogs.ResultDialog;
import ma.mbo.oldneedforspeed.fragments.LevelSelectFragment;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultDialogTest {
    private HomeActivity activity;

    @Before
    public void launch() throws Exception {
        Player.signOut();
        activity = Start.launch();
    }

    private static String shown(ResultDialog dialog, int id) {
        // Reads from the dialog's own views, which Player.view cannot reach because it only looks
        // in the current screen.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void betterScoreIsShownAndStoredAsTheBest() {
        startRace(activity, R.id.play_3);
        // Three seconds of driving make the score non-zero before the crash, so a new best is
        // written where no key existed.
        drive(activity, 3_000);
        ResultDialog dialog = crash();
        String score = text(activity, R.id.txtScore);
        assertFalse(score.equals("0"));
        // The score and the best both equal the race's last score, formatted as "Score: " and
        // "Best: ".
        assertEquals("Score: " + score, shown(dialog, R.id.result_score));
        assertEquals("Best: " + score, shown(dialog, R.id.result_best));
        assertEquals(Integer.parseInt(score), PreferenceStore.INSTANCE.getInt(activity, "high_score_3", 0));
    }

    @Test
    public void lowerScoreLeavesTheBestAlone() {
        PreferenceStore.INSTANCE.setInt(activity, "high_score_2", 1000);
        startRace(activity, R.id.play_2);
        // Crashing at once scores below the stored 1000, which stays both shown and stored.
        assertEquals("Best: 1000", shown(crash(), R.id.result_best));
        assertEquals(1000, PreferenceStore.INSTANCE.getInt(activity, "high_score_2", 0));
    }

    @Test
    public void restartStartsANewCountdownFromZero() {
        startRace(activity, R.id.play_2);
        drive(activity, 3_000);
        ResultDialog dialog = crash();
        dialog.findViewById(R.id.restart).performClick();
        // Restart closes the dialog and starts a fresh race, with the countdown back at 3 and the
        // score at 0.
        assertFalse(dialog.isShowing());
        assertEquals("3", text(activity, R.id.countDown));
        assertEquals("0", text(activity, R.id.txtScore));
    }

    @Test
    public void exitReturnsToTheLevelScreen() {
        startRace(activity, R.id.play_2);
        crash().findViewById(R.id.exit).performClick();
        idle(100);
        assertTrue(screen(activity) instanceof LevelSelectFragment);
    }

    @Test
    public void leaderboardWithoutAnAccountStartsSignIn() {
        startRace(activity, R.id.play_2);
        crash().findViewById(R.id.leaderboard).performClick();
        // Compares only the low 16 bits, as in LevelTest.
        assertEquals(12453, shadowOf(activity).getNextStartedActivityForResult().requestCode & 0xffff);
    }
}
