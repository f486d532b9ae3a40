/*
 * Shows a race's final score next to the stored best for that race's lane count. The best in
 * PreferenceStore is updated before the texts are filled, so the dialog shows the record it has
 * just saved. Each of the three buttons closes the dialog and then calls the ResultDialogListener
 * installed by setListener.
 */
package ma.mbo.oldneedforspeed.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.TextView

import ma.mbo.oldneedforspeed.R
import ma.mbo.oldneedforspeed.utils.PreferenceStore

/**
 * Shown after a crash: the race's score and the best for its lane count, which a better score
 * replaces. Each button tells the listener and closes the dialog.
 */
class ResultDialog(context: Context, themeResId: Int, private val lanes: Int, private val score: Int) :
    Dialog(context, themeResId) {

    interface ResultDialogListener {
        fun onLeaderboard()
        fun onExit()
        fun onRestart()
    }

    /**
     * Null until setListener is called; without a listener, the buttons only dismiss the dialog.
     */
    private var listener: ResultDialogListener? = null

    fun setListener(listener: ResultDialogListener) {
        this.listener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_result)
        // The race stays frozen behind the dialog until one of its buttons is chosen.
        setCancelable(false)
        // Bests are kept per lane count, as in high_score_3. With a stored best of 40, a score of
        // 55 is written and shown, while a score of 40 or 30 leaves 40 untouched, since an equal
        // score is not written.
        val key = "high_score_$lanes"
        var best = PreferenceStore.getInt(context, key, 0)
        if (score > best) {
            best = score
            PreferenceStore.setInt(context, key, best)
        }
        findViewById<TextView>(R.id.result_score).text = context.getString(R.string.score, score)
        findViewById<TextView>(R.id.result_best).text = context.getString(R.string.best, best)
        findViewById<Button>(R.id.restart).setOnClickListener {
            dismiss()
            listener?.onRestart()
        }
        findViewById<Button>(R.id.exit).setOnClickListener {
            dismiss()
            listener?.onExit()
        }
        findViewById<Button>(R.id.leaderboard).setOnClickListener {
            dismiss()
            listener?.onLeaderboard()
        }
    }
}
