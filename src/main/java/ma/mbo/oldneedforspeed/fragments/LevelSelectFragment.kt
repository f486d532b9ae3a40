/*
 * Shows a level screen that starts a race with 2, 3 or 4 columns, opens the matching Play Games
 * leaderboard, and edits a stored preferred speed. A leaderboard tap first looks for a last
 * signed-in Google account. Without one, it stores the column count in pendingColumns and launches
 * the Games sign-in screen. onActivityResult then reopens that leaderboard and uploads the stored
 * high scores once sign-in succeeds. The preferred speed is read from PreferenceStore when the
 * view is created and written back on every accepted change.
 */
package ma.mbo.oldneedforspeed.fragments

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.games.Games
import com.google.android.gms.tasks.OnSuccessListener

import ma.mbo.oldneedforspeed.R
import ma.mbo.oldneedforspeed.activities.HomeActivity
import ma.mbo.oldneedforspeed.utils.FragmentNavigator
import ma.mbo.oldneedforspeed.utils.PreferenceStore

@SuppressLint("Registered")
class LevelSelectFragment : Fragment() {

    
    // Leaderboard to open once the sign-in flow has finished
    private var pendingColumns: Int =0
    private val leaderboardRequestCode = 8265
    /**
     * onActivityResult acts only on this code, so results coming back from the leaderboard screen
     * under leaderboardRequestCode are ignored.
     */
    private val signInRequestCode = 12453
    /**
     * The speed buttons keep this within 1..40, and it is persisted under "preferred_speed".
     */
    private var preferredSpeed: Int =0

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.activity_level, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.play_2).setOnClickListener {
            FragmentNavigator.showRaceFragment(activity as HomeActivity,2)
        }
        view.findViewById<Button>(R.id.play_3).setOnClickListener {
            FragmentNavigator.showRaceFragment(activity as HomeActivity,3)
        }
        view.findViewById<Button>(R.id.play_4).setOnClickListener {
            FragmentNavigator.showRaceFragment(activity as HomeActivity,4)
        }

        view.findViewById<ImageButton>(R.id.top_2).setOnClickListener {
            showLeaderboard(2)
        }
        view.findViewById<ImageButton>(R.id.top_3).setOnClickListener {
            showLeaderboard(3)
        }
        view.findViewById<ImageButton>(R.id.top_4).setOnClickListener {
            showLeaderboard(4)
        }
        // Defaults to 1 when nothing is stored; the stored value is shown as read, without
        // applying the 1..40 range the buttons enforce.
        preferredSpeed = PreferenceStore.getInt(this.context!!,
            "preferred_speed",1)
        view.findViewById<TextView>(R.id.preferred_speed).text = preferredSpeed.toString()

        view.findViewById<Button>(R.id.speed_down).setOnClickListener {
            // At the lower bound of 1 a tap does nothing, so neither the label nor the stored
            // value changes.
            if (preferredSpeed>1){
                preferredSpeed--
                view.findViewById<TextView>(R.id.preferred_speed).text = preferredSpeed.toString()
                PreferenceStore.setInt(this.context!!,
                    "preferred_speed",preferredSpeed)
            }
        }
        view.findViewById<Button>(R.id.speed_up).setOnClickListener {
            // Upper bound 40: from 39 one tap shows and saves 40, and any further tap is ignored.
            if (preferredSpeed<40){
                preferredSpeed++
                view.findViewById<TextView>(R.id.preferred_speed).text = preferredSpeed.toString()
                PreferenceStore.setInt(this.context!!,
                    "preferred_speed",preferredSpeed)
            }
        }
    }

    /**
     * Picks the leaderboard id by column count, and any value other than 3 or 4 falls back to the
     * 2-column board, so the initial pendingColumns of 0 opens that one. When signed in, the
     * leaderboard intent is fetched asynchronously. Only a success listener is attached, so a
     * failed fetch shows nothing.
     */
    private fun showLeaderboard(columns: Int)
    {
        var leaderboard=getString(R.string.leaderboard_leader_board_2_columns)
        if(columns==3){
            leaderboard = getString(R.string.leaderboard_leader_board_3_columns)
        }else if (columns==4){
            leaderboard = getString(R.string.leaderboard_leader_board_4_columns)
        }
        if(GoogleSignIn.getLastSignedInAccount(activity)!=null){
            Games.getLeaderboardsClient(activity, GoogleSignIn.getLastSignedInAccount(activity)!!)
                .getLeaderboardIntent(leaderboard)
                .addOnSuccessListener(OnSuccessListener<Intent> { intent -> startActivityForResult(intent, leaderboardRequestCode) })
        }
        else{
            pendingColumns=columns
            startSignIn()
        }

    }

    private fun startSignIn() {
        // DEFAULT_GAMES_SIGN_IN asks for Games access; because the fragment starts the activity,
        // the result comes back to this fragment's onActivityResult.
        val signInClient = GoogleSignIn.getClient(activity, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        startActivityForResult(signInClient.signInIntent, signInRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == signInRequestCode) {

            val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)

            // The leaderboard is reopened before the scores are uploaded; both read the last
            // signed-in account, which a successful sign-in has just set.
            if (result!!.isSuccess) {
                showLeaderboard(pendingColumns)
                submitHighScores()
            }
            else {
                // Uses the failure's status text and falls back to a generic message when it is
                // null or empty.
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
     * Reads high_score_2, high_score_3 and high_score_4 (default 0) and submits each nonzero one
     * to the leaderboard for the same column count. A 0 counts as no score and is not sent. Each
     * submission builds a new client for the last signed-in account, which must be non-null, and
     * the returned tasks are not observed.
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
