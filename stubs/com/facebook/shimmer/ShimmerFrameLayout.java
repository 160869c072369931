// Stand-in for Shimmer's ShimmerFrameLayout: a platform FrameLayout that only remembers whether its shimmer runs.
package com.facebook.shimmer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShimmerFrameLayout extends FrameLayout {

    private boolean started;

    public ShimmerFrameLayout(Context context) {
        super(context);
    }

    public ShimmerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startShimmer() {
        started = true;
    }

    public void stopShimmer() {
        started = false;
    }

    public boolean isShimmerStarted() {
        return started;
    }
}
