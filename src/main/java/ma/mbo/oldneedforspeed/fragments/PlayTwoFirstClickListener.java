/*
 * A shared, stateless click handler with an empty body; PlayTwoFragment sets it on c1 beside its
 * touch listener.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.view.View;

final class PlayTwoFirstClickListener implements View.OnClickListener {
    public static final PlayTwoFirstClickListener INSTANCE = new PlayTwoFirstClickListener();

    @Override
    public final void onClick(View it) {
    }
}
