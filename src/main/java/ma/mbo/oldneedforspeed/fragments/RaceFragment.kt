/*
 * Runs a race screen: it reads the sound and effect toggles from PreferenceStore, counts down
 * 3-2-1 with a Handler and then starts the OldCarView player. Car events arrive through
 * CarEventListener and update the score and speed labels. A collision opens a ResultDialog. Its
 * restart path calls resetRace, which posts the countdown again. Its leaderboard path picks a
 * board by laneCount and, when no Google account is stored, signs in first and comes back through
 * onActivityResult. Subclasses supply laneCount and must set adsListener before the fifth
 * collision, the first point where onCollision reads it.
 */
package ma.mbo.oldneedforspeed.fragments

import android.app.AlertDialog
import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import ma.mbo.oldneedforspeed.R
import ma.mbo.oldneedforspeed.activities.AdsEventListener
import ma.mbo.oldneedforspeed.activities.HomeActivity
import ma.mbo.oldneedforspeed.dialogs.ResultDialog
import ma.mbo.oldneedforspeed.dialogs.ResultDialog.ResultDialogListener
import ma.mbo.oldneedforspeed.utils.PreferenceStore
import ma.mbo.oldneedforspeed.views.CarEventListener
import ma.mbo.oldneedforspeed.views.OldCarView
import java.io.IOException

abstract class RaceFragment : Fragment(), CarEventListener {

    /**
     * Never assigned here. onCollision reads it only when adCounter is a multiple of 5.
     */
    protected lateinit var adsListener: AdsEventListener
    abstract val laneCount: Int

    /**
     * A new player is built by loadDotSound for each created view and released in onDestroyView.
     * Nothing in this class plays it.
     */
    protected lateinit var dotPlayer: MediaPlayer
    /**
     * The tick lowers this before drawing it, so after resetRace shows 3 the label reads 2, then
     * 1, then clears. Reaching 0 sets it back to 3, so the next reset shows 3 again.
     */
    private var countdownValue: Int = 3
    private lateinit var countdownTick: Runnable

    /**
     * The no-argument Handler binds to the Looper of the thread that builds the fragment, and the
     * countdown ticks run on that thread.
     */
    private val handler = Handler()

    /**
     * Sum of every value passed to onLevelChanged since the last resetRace. The dialog receives it
     * at crash time.
     */
    private var score: Int = 0
    /**
     * Never reset, so it counts collisions across restarts for the life of this fragment instance.
     */
    private var adCounter: Int = 0
    protected var effectEnabled: Boolean = true
    private var soundEnabled: Boolean = true

    /**
     * Request codes tell results apart in onActivityResult. Only the sign-in code gets handling
     * beyond super.
     */
    private val leaderboardRequestCode = 9004
    private val signInRequestCode = 12453

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // An unset preference counts as on.
        soundEnabled = PreferenceStore.getBoolean(this.activity, "sound_enabled", true)
        if (soundEnabled)
            view.findViewById<ImageButton>(R.id.sound).setImageResource(R.drawable.ic_volume_up_white_24px)
        else
            view.findViewById<ImageButton>(R.id.sound).setImageResource(R.drawable.ic_volume_off_white_24px)
        // Flips the flag, saves it, swaps the icon and asks the host to update music. The cast
        // requires the host to be a HomeActivity.
        view.findViewById<ImageButton>(R.id.sound).setOnClickListener {
            soundEnabled = !soundEnabled
            PreferenceStore.setBoolean(this.activity, "sound_enabled", soundEnabled)
            if (soundEnabled)
                view.findViewById<ImageButton>(R.id.sound).setImageResource(R.drawable.ic_volume_up_white_24px)
            else
                view.findViewById<ImageButton>(R.id.sound).setImageResource(R.drawable.ic_volume_off_white_24px)
            (activity as HomeActivity).updateMusic()

        }

        effectEnabled = PreferenceStore.getBoolean(this.activity, "effect_enabled", true)
        if (effectEnabled)
            view.findViewById<ImageButton>(R.id.effect).setImageResource(R.drawable.music_on_24px)
        else
            view.findViewById<ImageButton>(R.id.effect).setImageResource(R.drawable.music_off_24px)
        // This toggle only saves and redraws. effectEnabled is protected so subclasses can check
        // it.
        view.findViewById<ImageButton>(R.id.effect).setOnClickListener {
            effectEnabled = !effectEnabled
            PreferenceStore.setBoolean(this.activity, "effect_enabled", effectEnabled)
            if (effectEnabled)
                view.findViewById<ImageButton>(R.id.effect).setImageResource(R.drawable.music_on_24px)
            else
                view.findViewById<ImageButton>(R.id.effect).setImageResource(R.drawable.music_off_24px)
        }

        // Starting from a shown 3, the first tick gives 2 and reposts, the second gives 1, and the
        // third reaches 0, clears the label and starts the car, about three seconds after the
        // reset. The cleared label tells onResume that no countdown is running.
        countdownTick = Runnable {
            countdownValue--
            if (countdownValue == 0) {
                countdownValue = 3
                view.findViewById<TextView>(R.id.countDown).text = ""
                view.findViewById<OldCarView>(R.id.playerView).start()
            } else {
                view.findViewById<TextView>(R.id.countDown).text = countdownValue.toString()
                handler.postDelayed(countdownTick, 1000)
            }
        }

        // preferred_speed defaults to 1. resetRace writes the same value again.
        val txtSpeed = view.findViewById<TextView>(R.id.txtSpeed)!!
        txtSpeed.text = PreferenceStore.getInt(this.context, "preferred_speed", 1).toString()

        val txtScore = view.findViewById<TextView>(R.id.txtScore)!!
        txtScore.text = "0"

        // Registered before resetRace so that car events reach this fragment from the first race.
        view.findViewById<OldCarView>(R.id.playerView).setListener(this)

        // countdownTick must be assigned above before this call, because resetRace posts it and
        // reading an unset lateinit throws.
        resetRace()

        loadDotSound()
    }

    override fun onLevelChanged(value: Int) {
        // Adds to the score rather than replacing it, so each value is an increment.
        score += value
        view?.findViewById<TextView>(R.id.txtScore)!!.text = score.toString()
    }

    override fun onSpeedChanged(value: Int) {
        view!!.findViewById<TextView>(R.id.txtSpeed).text = value.toString()
    }

    override fun onCollision() {
        // The dialog opens before any ad. For example, crash 5 shows an interstitial, crash 10 a
        // rewarded ad and crash 15 an interstitial again.
        showResultDialog()
        // every fifth crash shows an ad, every tenth one a rewarded ad
        adCounter++
        if (adCounter % 5 == 0) {
            if (adCounter % 10 == 0) adsListener.showRewardedAd()
            else adsListener.showInterstitialAd()
        }
    }

    override fun onRaceStarted() {}

    private fun showResultDialog() {
        // laneCount and score are captured when the dialog opens. Its three callbacks lead to the
        // leaderboard, the host's back handling or a new race.
        val dialog = ResultDialog(this.activity, R.style.DialogStyle, laneCount,
                score)
        dialog.setListener(object : ResultDialogListener {
            override fun onLeaderboard() {
                showLeaderboard(laneCount)
            }

            override fun onExit() {
                activity.onBackPressed()
            }

            override fun onRestart() {
                resetRace()
            }
        })
        dialog.show()
    }

    /**
     * Called from onViewCreated and from the dialog's restart. Missing labels are skipped, but the
     * player view is asserted present.
     */
    private fun resetRace() {
        score = 0

        if (view?.findViewById<TextView>(R.id.txtScore) != null)
            view!!.findViewById<TextView>(R.id.txtScore).text = "0"
        if (view?.findViewById<TextView>(R.id.txtSpeed) != null)
            view!!.findViewById<TextView>(R.id.txtSpeed).text = PreferenceStore.getInt(this.context, "preferred_speed", 1).toString()
        if (view?.findViewById<TextView>(R.id.countDown) != null)
            view!!.findViewById<TextView>(R.id.countDown).text = countdownValue.toString()
        view?.findViewById<OldCarView>(R.id.playerView)!!.reset()

        // The first tick fires one second after the number is drawn.
        handler.postDelayed(countdownTick, 1000)
    }

    private fun showLeaderboard(laneCount: Int) {
        // laneCount picks the board: 3 and 4 choose their own boards, and any other value falls
        // back to the two-column board.
        var id = getString(R.string.leaderboard_leader_board_2_columns)
        if (laneCount == 3) {
            id = getString(R.string.leaderboard_leader_board_3_columns)
        } else if (laneCount == 4) {
            id = getString(R.string.leaderboard_leader_board_4_columns)
        }

        // With a stored account, the leaderboard intent is fetched asynchronously and opened only
        // on success. Without one, signIn runs and a successful result calls this method again.
        val mGoogleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity)
        if (mGoogleSignInAccount != null) {
            Games.getLeaderboardsClient(activity,
                    GoogleSignIn.getLastSignedInAccount(activity)!!)
                    .getLeaderboardIntent(id)
                    .addOnSuccessListener { startActivityForResult(it, leaderboardRequestCode) }
        } else {
            signIn()
        }
    }

    private fun signIn() {
        // Uses the default games sign-in options. The result returns under signInRequestCode.
        val signInClient = GoogleSignIn.getClient(activity,
                GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        startActivityForResult(signInClient.signInIntent, signInRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success the leaderboard for the current laneCount opens. On failure the status
        // message is shown, or "Error" when it is null or empty.
        if (requestCode == signInRequestCode) {
            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
            if (result.isSuccess) {
                showLeaderboard(laneCount)
            } else {
                var message = result.status.statusMessage
                if (message == null || message.isEmpty()) {
                    message = "Error"
                }
                AlertDialog.Builder(activity).setMessage(message)
                        .setNeutralButton(android.R.string.ok, null).show()
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Drops the pending tick so the countdown stops on its shown number. countdownValue is
        // kept for onResume.
        handler.removeCallbacks(countdownTick)
    }

    override fun onResume() {
        super.onResume()
        // A countdown still shows a number, so it goes on from that number. The tick already
        // posted, if any, is dropped first so that only one runs.
        if (view?.findViewById<TextView>(R.id.countDown)?.text?.isNotEmpty() == true) {
            handler.removeCallbacks(countdownTick)
            handler.postDelayed(countdownTick, 1000)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // loadDotSound makes a new player each time the view is created.
        dotPlayer.release()
    }


    private fun loadDotSound() {
        // Opens the raw sound's descriptor, then builds and prepares the player synchronously. Any
        // of the three caught exceptions is only logged.
        val lookup = context.resources

        val afd = lookup.openRawResourceFd(R.raw.dot_added)

        try {
            dotPlayer = MediaPlayer()
            dotPlayer.setDataSource(afd.fileDescriptor, afd.startOffset,
                    afd.declaredLength)
            dotPlayer.prepare()
            afd.close()

        } catch (e: IllegalArgumentException) {
            Log.e(ContentValues.TAG,
                    "Unable to play audio queue do to exception: " + e.message, e)
        } catch (e: IllegalStateException) {
            Log.e(ContentValues.TAG,
                    "Unable to play audio queue do to exception: " + e.message, e)
        } catch (e: IOException) {
            Log.e(ContentValues.TAG,
                    "Unable to play audio queue do to exception: " + e.message, e)
        }

    }

}
