/*
 * Launches the app under Robolectric the way a launcher would, and gives the other tests their
 * starting point through launch. Its own test prints the visible fragments, then walks the
 * window's views to print each shown control that has an app id. It then draws the window into a
 * bitmap and writes it as a PNG; native graphics mode makes that drawing produce real pixels.
 */
package ma.mbo.oldneedforspeed;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import ma.mbo.oldneedforspeed.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app under Robolectric as a phone's launcher does, prints the screen that shows and
 * its visible controls, and writes a screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The host's part: media has a source to play, and the launcher's intent starts the app. */
    public static HomeActivity launch() throws ClassNotFoundException {
        // Every media source reports a 60 000 ms duration and no preparation delay, so the app's
        // players can prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The activity class named by the package's launch intent; the cast to HomeActivity below
        // fails if the launcher is a different activity.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, and makes it visible.
        HomeActivity activity = (HomeActivity) Robolectric.buildActivity(launcher, intent).setup().get();
        // Half a second of looper time lets posted startup work run before a test begins.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }

    @Test
    public void start() throws Exception {
        HomeActivity activity = launch();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                System.out.println("Screen: " + fragment.getClass().getSimpleName());
            }
        }
        View decor = activity.getWindow().getDecorView();
        printControls(decor);
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    private static void printControls(View view) {
        // A hidden view hides its whole subtree, so the walk stops here.
        if (!view.isShown()) {
            return;
        }
        // Only views whose ids come from the app's own package are printed, which leaves out
        // framework ids.
        if (view.getId() != View.NO_ID && view.getResources().getResourcePackageName(view.getId()).equals(view.getContext().getPackageName())) {
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println("  " + view.getClass().getSimpleName() + " " + view.getResources().getResourceEntryName(view.getId()) + (label == null ? "" : " \"" + label + "\""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printControls(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
