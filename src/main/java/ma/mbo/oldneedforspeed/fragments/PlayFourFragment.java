/*
 * Runs the four-lane race screen. It inflates the four-lane layout, attaches this fragment as
 * touch listener to each lane control, and narrows the track layout once to the width its height
 * calls for. A touch down plays the effect sound when effects are enabled and moves the player's
 * OldCarView to the lane of the touched control. Instances come only through the factory, which
 * attaches the ads listener before returning the fragment.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import ma.mbo.oldneedforspeed.R;
import ma.mbo.oldneedforspeed.activities.AdsEventListener;
import ma.mbo.oldneedforspeed.views.OldCarView;

/**
 * Four-lane race. Touching c1, c2, c3 or c4 moves the player car to lane 1, 2, 3 or 4.
 */
public final class PlayFourFragment extends RaceFragment implements View.OnTouchListener {
    /**
     * Single shared factory. Its constructor is private.
     */
    public static final PlayFourFragmentFactory factory = new PlayFourFragmentFactory();
    // The lane controls, lane 1 first.
    private static final int[] laneControls = {R.id.c1, R.id.c2, R.id.c3, R.id.c4};
    // 6.75 / lanes, as 3.375 for two lanes and 2.25 for three.
    private final double aspectRatio = 1.6875D;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_4, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (int control : laneControls) {
            view.findViewById(control).setOnTouchListener(this);
        }
        final RelativeLayout layout = view.findViewById(R.id.relativeLayout);
        // Once measured, resize the layout so its width matches the height divided by the aspect ratio
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the listener runs once; setting new layout params starts
                // another layout pass that would otherwise call it again.
                layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                double calculatedWidth = layout.getHeight() / aspectRatio;
                // Allows 10 px of difference. With a height of 1350 the target width is 800, so a
                // width of 1080 is replaced and a width of 805 is kept.
                if (Math.abs(layout.getWidth() - calculatedWidth) > 10) {
                    // The width becomes the computed value truncated to int, the height keeps
                    // filling the parent, and the layout sits on the parent's bottom edge.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) calculatedWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.setLayoutParams(params);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            if (this.getEffectEnabled()) {
                this.getDotPlayer().start();
            }
            // Lanes are numbered from 1, so the control at index lane - 1 belongs to lane;
            // touching c3 gives lane 3.
            for (int lane = 1; lane <= laneControls.length; lane++) {
                if (view.getId() == laneControls[lane - 1]) {
                    ((OldCarView) this.getView().findViewById(R.id.playerView)).setLaneIndex(lane);
                }
            }
        }
        // Returning false does not consume the down event, which leaves it to the control's own
        // touch handling.
        return false;
    }

    @Override
    public int getLaneCount() {
        return 4;
    }

    public static final class PlayFourFragmentFactory {
        public final RaceFragment newInstance(AdsEventListener adsListener) {
            RaceFragment fragment = new PlayFourFragment();
            fragment.setAdsListener(adsListener);
            return fragment;
        }

        private PlayFourFragmentFactory() {
        }
    }
}
