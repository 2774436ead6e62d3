package com.am.substrate;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A full-size layer over the activity's content that holds the ad views.
 */
public class Substrate {

    private FrameLayout adViewGroup;

    public Substrate(Activity activity) {
        adViewGroup = new FrameLayout(activity);
        activity.addContentView(adViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ViewGroup getAdViewGroup() {
        return adViewGroup;
    }

    /**
     * The banner is centred horizontally.
     */
    public Position getHPosition() {
        return Position.CENTER_HORIZONTAL;
    }

    /**
     * The banner sits at the bottom.
     */
    public Position getVPosition() {
        return Position.BOTTOM;
    }

    public enum Position {
        CENTER_HORIZONTAL(Gravity.CENTER_HORIZONTAL), BOTTOM(Gravity.BOTTOM);

        private final int gravity;

        Position(int gravity) {
            this.gravity = gravity;
        }

        /**
         * The Gravity of the place.
         */
        public int getGravity() {
            return gravity;
        }
    }
}
