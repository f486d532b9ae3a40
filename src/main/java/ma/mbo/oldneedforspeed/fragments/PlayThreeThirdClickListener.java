/*
 * A shared, stateless click handler with an empty body; PlayThreeFragment sets it on c3 beside its
 * touch listener.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.view.View;

final class PlayThreeThirdClickListener implements View.OnClickListener {
    public static final PlayThreeThirdClickListener INSTANCE = new PlayThreeThirdClickListener();

    @Override
    public final void onClick(View it) {
    }
}
