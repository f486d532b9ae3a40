/*
 * Drives the app the way a user would, on Robolectric's paused main looper, whose clock only moves
 * when idle is called. Lookups go through the fragment in R.id.container, and clicks and touches
 * are followed by idling so that posted work runs. drive and crash steer or wait on the race by
 * reading OldCarView's private fields by name, while signIn and signOut set the account state a
 * test starts from.
 */
package ma.mbo.oldneedforspeed;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzp;

import java.time.Duration;
import java.util.List;

import ma.mbo.oldneedforspeed.dialogs.ResultDialog;
import ma.mbo.oldneedforspeed.views.OldCarView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Plays the app for the tests, as a person would, through its screens and controls. */
final class Player {
    private Player() {
    }

    static void idle(long millis) {
        // Runs every task due within the next millis of simulated time, advancing the clock as it
        // goes.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Fragment screen(FragmentActivity activity) {
        // Returns the fragment most recently added to the container, which is the screen on top.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static <T extends View> T view(FragmentActivity activity, int id) {
        return screen(activity).getView().findViewById(id);
    }

    static void click(FragmentActivity activity, int id) {
        view(activity, id).performClick();
        // 100 ms lets the click's posted transactions and timers run before the test looks at the
        // result.
        idle(100);
    }

    static String text(FragmentActivity activity, int id) {
        return ((TextView) view(activity, id)).getText().toString();
    }

    static void touch(View control) {
        // Sends a single down event at (1, 1), since the lane controls act on the down event
        // alone.
        control.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    /** Menu, level screen, then the race of that play button, through its countdown. */
    static OldCarView startRace(FragmentActivity activity, int playButton) {
        click(activity, R.id.play);
        click(activity, playButton);
        // Covers the 3-2-1 countdown, which takes one second per digit.
        idle(3000);
        return view(activity, R.id.playerView);
    }

    static <T> T field(Object owner, String name) {
        return ReflectionHelpers.getField(owner, name);
    }

    /** Races for a while, each moment in a free lane of the row nearest to the player's car. */
    static void drive(FragmentActivity activity, long millis) {
        OldCarView car = view(activity, R.id.playerView);
        for (long time = 0; time < millis; time += 20) {
            // The fields are re-read at each 20 ms step because the race moves on between steps.
            int rowCount = field(car, "rowCount");
            int rowHeight = field(car, "rowHeight");
            float scrollY = field(car, "scrollY");
            OldCarView.CarRow nearest = null;
            float distance = Float.MAX_VALUE;
            for (OldCarView.CarRow row : Player.<List<OldCarView.CarRow>>field(car, "carRows")) {
                // The distance from a row's position, (rowCount - rowIndex) * rowHeight + scrollY,
                // to a point three quarters of the way down the car view.
                float rowDistance = Math.abs((rowCount - row.getRowIndex()) * rowHeight + scrollY - car.getHeight() * 3 / 4);
                if (rowDistance < distance) {
                    distance = rowDistance;
                    nearest = row;
                }
            }
            // indexOf returns the first free lane counted from 0, so adding 1 makes it a lane
            // number; a row with no free lane would give lane 0.
            int lane = nearest.getCars().indexOf(false) + 1;
            if (Player.<Integer>field(car, "laneIndex") != lane) {
                touch(view(activity, new int[] {R.id.c1, R.id.c2, R.id.c3, R.id.c4}[lane - 1]));
            }
            idle(20);
        }
    }

    /** Lets the car run on in its lane until it crashes, and returns the result dialog. */
    static ResultDialog crash() {
        // Polls every 100 ms, up to 1200 times. The car is never steered here, so it stays in its
        // lane.
        for (int time = 0; time < 120_000; time += 100) {
            if (ShadowDialog.getLatestDialog() instanceof ResultDialog && ShadowDialog.getLatestDialog().isShowing()) {
                return (ResultDialog) ShadowDialog.getLatestDialog();
            }
            idle(100);
        }
        throw new AssertionError("no crash in two minutes");
    }

    static void signIn() {
        zzp.zzd(RuntimeEnvironment.getApplication()).zzc(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN, GoogleSignInAccount.createDefault());
    }

    static void signOut() {
        GoogleSignIn.getClient(RuntimeEnvironment.getApplication(), GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).signOut();
    }
}
