/*
 * A shared, stateless click handler with an empty body; PlayTwoFragment sets it on c2 beside its
 * touch listener.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.view.View;

final class PlayTwoSecondClickListener implements View.OnClickListener {
    public static final PlayTwoSecondClickListener INSTANCE = new PlayTwoSecondClickListener();

    @Override
    public final void onClick(View it) {
    }
}
