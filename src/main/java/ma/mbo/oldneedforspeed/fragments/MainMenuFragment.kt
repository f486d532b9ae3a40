/*
 * Runs the main menu: it starts level selection, toggles two persisted on/off settings, shares the
 * game, offers Google Games sign-in and loads a banner ad. Each time the fragment resumes, a
 * silent sign-in is attempted, and the sign-in button is hidden when it succeeds while the
 * fragment is still active. The sign-in button starts the interactive flow instead. Its result
 * arrives in onActivityResult, which uploads the stored high scores on success or shows the error
 * message. The sound toggle also calls HomeActivity.updateMusic.
 */
package ma.mbo.oldneedforspeed.fragments

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.SignInButton
import com.google.android.gms.games.Games

import ma.mbo.oldneedforspeed.R
import ma.mbo.oldneedforspeed.activities.HomeActivity
import ma.mbo.oldneedforspeed.utils.FragmentNavigator
import ma.mbo.oldneedforspeed.utils.PreferenceStore

class MainMenuFragment : Fragment() {

    
    /**
     * Both flags are overwritten from PreferenceStore in onViewCreated, so these initial values
     * only matter before that.
     */
    private var soundEnabled = true
    private var effectEnabled=true
    /**
     * Uses the same value as LevelSelectFragment's sign-in request code.
     */
    private val signInRequestCode = 12453
    // True while the fragment is resumed
    private var active=true
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.activity_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both settings default to true when nothing has been stored yet.
        soundEnabled = PreferenceStore.getBoolean(this.activity!!,
            "sound_enabled", true
        )
        effectEnabled = PreferenceStore.getBoolean(this.activity!!,
            "effect_enabled", true
        )
        // The icons are set to match the loaded state, and each click handler repeats the same
        // mapping after flipping its flag.
        if(soundEnabled){
            view.findViewById<ImageButton>(R.id.sound)
                .setImageResource(R.drawable.ic_volume_up_white_24px)
        }
        else{
            view.findViewById<ImageButton>(R.id.sound)
                .setImageResource(R.drawable.ic_volume_off_white_24px)
        }
        if(effectEnabled){
            view.findViewById<ImageButton>(R.id.effect)
                .setImageResource(R.drawable.music_on_24px)
        }
        else{
            view.findViewById<ImageButton>(R.id.effect)
                .setImageResource(R.drawable.music_off_24px)
        }

        view.findViewById<Button>(R.id.play).setOnClickListener {
            FragmentNavigator.showLevelSelectFragment(this.activity!!)
        }
        // Flips the flag, persists it and swaps the icon; the preference is written before
        // HomeActivity.updateMusic runs.
        view.findViewById<ImageButton>(R.id.sound).setOnClickListener {
            soundEnabled=!soundEnabled
            PreferenceStore.setBoolean(this.activity!!,
                "sound_enabled", soundEnabled
            )
            if(soundEnabled){
                view.findViewById<ImageButton>(R.id.sound)
                    .setImageResource(R.drawable.ic_volume_up_white_24px)
            }
            else{
                view.findViewById<ImageButton>(R.id.sound)
                    .setImageResource(R.drawable.ic_volume_off_white_24px)
            }
            (activity as HomeActivity).updateMusic()
        }
        // Only persists the flag and swaps the icon; no other component is called here.
        view.findViewById<ImageButton>(R.id.effect).setOnClickListener {
            effectEnabled=!effectEnabled
            PreferenceStore.setBoolean(this.activity!!,
                "effect_enabled", effectEnabled
            )
            if(effectEnabled){
                view.findViewById<ImageButton>(R.id.effect)
                    .setImageResource(R.drawable.music_on_24px)
            }
            else{
                view.findViewById<ImageButton>(R.id.effect)
                    .setImageResource(R.drawable.music_off_24px)
            }
        }
        view.findViewById<ImageButton>(R.id.share).setOnClickListener {
            shareApp()
        }
        view.findViewById<SignInButton>(R.id.sign_in_button).setOnClickListener {
            startSignIn()
        }

        // One ad request is made each time the view is created.
        val adRequest = AdRequest.Builder().build()
        view.findViewById<AdView>(R.id.adView).loadAd(adRequest)


    }

    /**
     * Read by the silent sign-in callback, which can arrive after the fragment has paused.
     */
    fun isActive(): Boolean {
        return active
    }

    override fun onResume() {
        super.onResume()
        // Silent sign-in is retried on every resume, including the return from the interactive
        // sign-in screen.
        silentSignIn()
        active=true
    }

    override fun onPause() {
        super.onPause()
        active=false
    }

    private fun startSignIn() {
        val signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        startActivityForResult(signInClient.signInIntent, signInRequestCode)
    }

    /**
     * Completes without UI when the account was already authorised. On success while active, it
     * hides the sign-in button; on failure the button stays visible.
     */
    private fun silentSignIn() {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).silentSignIn()
            .addOnCompleteListener(activity) {

                // The listener is tied to the activity rather than this fragment's resumed state,
                // so the active check stops a late result from changing the button after onPause.
                if(it.isSuccessful && isActive()) {
                    view!!.findViewById<SignInButton>(R.id.sign_in_button).visibility = View.GONE
                }
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val log="GoogleSignIn"
        // Logs every result, including results for request codes this fragment does not handle.
        Log.i(log,"requestCode : "+requestCode+"   resultCode : "+resultCode)
        if (requestCode == signInRequestCode) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            // Success only uploads scores here; the button is hidden by silentSignIn on the
            // following resume.
            if (result!!.isSuccess) {
                submitHighScores()
            }
            else {
                var message = result.status.statusMessage
                if (message == null || message.isEmpty()) {
                    message = "An error happened. please try again later"
                }
                AlertDialog.Builder(activity).setMessage(message)
                    .setNeutralButton(android.R.string.ok, null).show()
            }
        }
    }

    /**
     * Sends a plain-text share through a chooser, with the app name as subject and a
     * recommendation line plus the store address as text. Any exception is swallowed, so a failed
     * share leaves the menu unchanged.
     */
    private fun shareApp(){
        try {
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,this.resources.getString(R.string.app_name))
            var shareMessage = "Let me recommend you this game\n"
            shareMessage = "${shareMessage}https://play.google.com/store/apps/details?id=ma.mbo.oldneedforspeed"
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage)
            startActivity(Intent.createChooser(shareIntent, "Choose one"))
        } catch(ignored: Exception) {
        }
    }

    /**
     * Submits each nonzero stored high score for 2, 3 and 4 columns to its leaderboard, building a
     * client for the last signed-in account each time. That account must be non-null, and the
     * returned tasks are not observed.
     */
    fun submitHighScores(){
        var score=
            PreferenceStore.getInt(context!!,
                "high_score_2",0
            )
        if(score!=0){
            Games.getLeaderboardsClient(context!!, GoogleSignIn.getLastSignedInAccount(context!!)!!)
                .submitScore(context!!.getString(R.string.leaderboard_leader_board_2_columns), score)
        }
        score=
            PreferenceStore.getInt(context!!,
                "high_score_3",0
            )
        if(score!=0){
            Games.getLeaderboardsClient(context!!, GoogleSignIn.getLastSignedInAccount(context!!)!!)
                .submitScore(context!!.getString(R.string.leaderboard_leader_board_3_columns), score)
        }
        score=
            PreferenceStore.getInt(context!!,
                "high_score_4",0
            )
        if(score!=0){
            Games.getLeaderboardsClient(context!!, GoogleSignIn.getLastSignedInAccount(context!!)!!)
                .submitScore(context!!.getString(R.string.leaderboard_leader_board_4_columns), score)
        }
    }

}
