package pl.norvevia.next.mservice;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every scroll in the same time, whatever the distance. Put into a ViewPager
 * (its mScroller field) so that pages always switch at one speed.
 */
public class FixedSpeedScroller extends Scroller {
    private static final int Duration = 400;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, Duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, Duration);
    }
}
