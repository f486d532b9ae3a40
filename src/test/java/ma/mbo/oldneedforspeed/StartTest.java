/*
 * Checks under Robolectric what HomeActivity looks like right after Start.launch. The first test
 * expects MainMenuFragment on screen and the activity's mediaPlayer field to be playing. The
 * second stores sound_enabled as false in PreferenceStore before launching and expects that player
 * to be silent.
 */
package ma.mbo.oldneedforspeed;

import static ma.mbo.oldneedforspeed.Player.field;
import static ma.mbo.oldneedforspeed.Player.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;

import ma.mbo.oldneedforspeed.activities.HomeActivity;
import ma.mbo.oldneedforspeed.fragments.MainMenuFragment;
import ma.mbo.oldneedforspeed.utils.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launchShowsTheMenuAndPlaysTheMusic() throws Exception {
        HomeActivity activity = Start.launch();
        assertTrue(screen(activity) instanceof MainMenuFragment);
        assertTrue(Player.<MediaPlayer>field(activity, "mediaPlayer").isPlaying());
    }

    @Test
    public void noMusicWhenSoundIsOff() throws Exception {
        // The flag has to be written before launch, because the assertion checks the state that
        // the start itself produces, and a value stored afterward would come too late to shape it.
        PreferenceStore.INSTANCE.setBoolean(RuntimeEnvironment.getApplication(), "sound_enabled", false);
        HomeActivity activity = Start.launch();
        assertFalse(Player.<MediaPlayer>field(activity, "mediaPlayer").isPlaying());
    }
}
