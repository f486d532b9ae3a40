/*
 * A shared, stateless click handler with an empty body; PlayThreeFragment sets it on c2 beside its
 * touch listener.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.view.View;

final class PlayThreeSecondClickListener implements View.OnClickListener {
    public static final PlayThreeSecondClickListener INSTANCE = new PlayThreeSecondClickListener();

    @Override
    public final void onClick(View it) {
    }
}
