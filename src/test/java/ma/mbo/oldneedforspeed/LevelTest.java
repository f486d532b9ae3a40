/*
 * Checks the level screen starting from a signed-out state. The preferred-speed buttons clamp and
 * store the value that the race then shows. A leaderboard button first asks for sign-in, then
 * opens the board for its lane count carrying the stored high score.
 */
package ma.mbo.oldneedforspeed;

import static ma.mbo.oldneedforspeed.Player.click;
import static ma.mbo.oldneedforspeed.Player.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.LeaderboardsClient;

import ma.mbo.oldneedforspeed.activities.HomeActivity;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LevelTest {
    private HomeActivity activity;

    @Before
    public void openLevelScreen() throws Exception {
        // Signing out first makes the leaderboard test go through sign-in.
        Player.signOut();
        activity = Start.launch();
        click(activity, R.id.play);
    }

    @Test
    public void preferredSpeedStaysBetweenOneAndFortyAndStartsTheRace() {
        click(activity, R.id.speed_down);
        // One tap down already shows 1, and 45 taps up stop at 40, so both ends clamp.
        assertEquals("1", text(activity, R.id.preferred_speed));
        for (int tap = 0; tap < 45; tap++) {
            click(activity, R.id.speed_up);
        }
        assertEquals("40", text(activity, R.id.preferred_speed));
        click(activity, R.id.speed_down);
        assertEquals("39", text(activity, R.id.preferred_speed));
        assertEquals(39, PreferenceStore.INSTANCE.getInt(activity, "preferred_speed", 0));
        click(activity, R.id.play_3);
        assertEquals("39", text(activity, R.id.txtSpeed));
    }

    @Test
    public void leaderboardSignsInFirstThenOpensTheBoardAndUploadsTheHighScores() {
        PreferenceStore.INSTANCE.setInt(activity, "high_score_3", 7);
        click(activity, R.id.top_3);
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment reaches the
        // activity with the fragment's index in the upper bits.
        assertEquals(12453, signIn.requestCode & 0xffff);

        Player.signIn();
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", GoogleSignInAccount.createDefault()));
        // Gives the looper time to handle the account result and start the board.
        Player.idle(100);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("leader_board_3_columns", board.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));

        // Now that the player is signed in, the tap opens the board straight away, and its intent
        // carries the 7 stored earlier.
        click(activity, R.id.top_3);
        board = shadowOf(activity).getNextStartedActivity();
        assertEquals(7, board.getIntExtra(LeaderboardsClient.EXTRA_SCORE, 0));
    }
}
