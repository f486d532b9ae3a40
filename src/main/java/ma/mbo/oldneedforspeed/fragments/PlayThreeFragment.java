/*
 * A race screen with three lane controls. After the view is created, the fragment registers itself
 * as the touch listener on c1 to c3, and each press moves the player's car view to lane 1, 2 or 3
 * and plays an effect sound when effects are enabled. A one-shot layout listener sets the race
 * area's width to its height divided by 2.25. Views are found through a per-fragment cache that is
 * emptied when the view is destroyed.
 */
package ma.mbo.oldneedforspeed.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import java.util.HashMap;

import ma.mbo.oldneedforspeed.R;
import ma.mbo.oldneedforspeed.activities.AdsEventListener;
import ma.mbo.oldneedforspeed.views.OldCarView;

public final class PlayThreeFragment extends RaceFragment implements View.OnTouchListener {
    /**
     * A single shared factory; its private constructor keeps this the only instance.
     */
    public static final PlayThreeFragmentFactory factory = new PlayThreeFragmentFactory();
    /**
     * The height-to-width ratio of the race area: a layout 1800 px tall gets a target width of
     * 1800 / 2.25 = 800 px.
     */
    private final double aspectRatio = (double) 2.25F;

    public final double getAspectRatio() {
        return this.aspectRatio;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_play_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These lookups run after onCreateView has returned the inflated layout, so getView is
        // non-null and the controls are found.
        this.findCachedView(R.id.c1).setOnTouchListener(this);
        this.findCachedView(R.id.c2).setOnTouchListener(this);
        this.findCachedView(R.id.c3).setOnTouchListener(this);
        this.findCachedView(R.id.c1).setOnClickListener(PlayThreeFirstClickListener.INSTANCE);
        this.findCachedView(R.id.c2).setOnClickListener(PlayThreeSecondClickListener.INSTANCE);
        this.findCachedView(R.id.c3).setOnClickListener(PlayThreeThirdClickListener.INSTANCE);
        // Once measured, resize the layout so its width matches the height divided by the aspect ratio
        ((RelativeLayout) this.findCachedView(R.id.relativeLayout)).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Removes itself first so the resize runs once; setting new layout params starts
            // another layout pass, which would otherwise call this again.
            @Override
            public void onGlobalLayout() {
                ((RelativeLayout) PlayThreeFragment.this.findCachedView(R.id.relativeLayout)).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                RelativeLayout layout = (RelativeLayout) PlayThreeFragment.this.findCachedView(R.id.relativeLayout);
                int viewHeight = layout.getHeight();
                int viewWidth = layout.getWidth();
                // An int height divided by a double gives a double, for example 1800 / 2.25 =
                // 800.0.
                double calculatedWidth = viewHeight / PlayThreeFragment.this.getAspectRatio();
                // Only a gap above 10 px changes the layout: with width 1080 and target 800, the
                // gap of 280 triggers a resize, while a width of 805 is left alone.
                if (Math.abs(viewWidth - calculatedWidth) > 10) {
                    // The width is truncated to int.
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) calculatedWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
                    // Keeps the resized layout pinned to the parent's bottom, since the new params
                    // replace any rules the layout had before.
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    layout.setLayoutParams(params);
                }

            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The effect sound plays on every press, whichever control was touched.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN && this.getEffectEnabled()) {
            this.getDotPlayer().start();
        }

        // Each control sets its own lane, 1 to 3, only on ACTION_DOWN; move and up events leave
        // the lane unchanged.
        if (view == this.findCachedView(R.id.c1)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((OldCarView) this.findCachedView(R.id.playerView)).setLaneIndex(1);
            }
        } else if (view == this.findCachedView(R.id.c2)) {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ((OldCarView) this.findCachedView(R.id.playerView)).setLaneIndex(2);
            }
        } else if (view == this.findCachedView(R.id.c3) && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            ((OldCarView) this.findCachedView(R.id.playerView)).setLaneIndex(3);
        }

        // Returning false leaves the event unconsumed, so the view still handles it itself and can
        // fire its click listener.
        return false;
    }

    @Override
    public int getLaneCount() {
        // Matches the three controls c1 to c3 and the lane indices 1 to 3 set in onTouch.
        return 3;
    }

    /**
     * Empties the cache but keeps the map; it does nothing if no lookup has happened yet.
     */
    public void clearViews() {
        if (this.viewCache3 != null) {
            this.viewCache3.clear();
        }

    }

    /**
     * Returns the view for id i from the cache, and on a miss looks it up under the current root
     * and stores it. When the fragment has no view, it returns null without caching. A null from
     * findViewById is stored, but because get then returns null, the next call searches again.
     */
    public View findCachedView(int i) {
        if (this.viewCache3 == null) {
            this.viewCache3 = new HashMap();
        }

        View view = (View) this.viewCache3.get(i);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }

            view = root.findViewById(i);
            this.viewCache3.put(i, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache after the superclass's onDestroyView, so later lookups rebuild from the current
        // root view.
        this.clearViews();
    }

    /**
     * Maps view ids to views, keyed by boxed int; its entries are dropped in onDestroyView.
     */
    private HashMap viewCache3;

    public static final class PlayThreeFragmentFactory {
        /**
         * Creates the fragment and hands it the ads listener before returning it.
         */
        public final RaceFragment newInstance(AdsEventListener adsListener) {
            RaceFragment fragment = new PlayThreeFragment();
            fragment.setAdsListener(adsListener);
            return fragment;
        }

        private PlayThreeFragmentFactory() {
        }
    }
}
