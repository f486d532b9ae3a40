/*
 * A shared, stateless click handler with an empty body; PlayThreeFragment sets it on c1 beside its
 * touch listener.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.view.View;

final class PlayThreeFirstClickListener implements View.OnClickListener {
    public static final PlayThreeFirstClickListener INSTANCE = new PlayThreeFirstClickListener();

    @Override
    public final void onClick(View it) {
    }
}
