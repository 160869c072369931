// Stand-in for Pulsator4Droid's PulsatorLayout: a platform RelativeLayout that draws no pulse and only remembers whether it was started.
package pl.bclogic.pulsator4droid.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PulsatorLayout extends RelativeLayout {

    private boolean started;

    public PulsatorLayout(Context context) {
        super(context);
    }

    public PulsatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterpolator(int type) {
    }

    public void setColor(int color) {
    }

    public void start() {
        started = true;
    }

    public boolean isStarted() {
        return started;
    }
}
