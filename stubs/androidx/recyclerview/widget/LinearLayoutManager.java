// Stand-in for androidx LinearLayoutManager: tells the RecyclerView stand-in to lay its rows in a line, vertical or horizontal, optionally reversed.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    private final int orientation;
    private boolean reverseLayout;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setReverseLayout(boolean reverseLayout) {
        this.reverseLayout = reverseLayout;
        if (recyclerView != null) {
            recyclerView.requestLayout();
        }
    }

    // The lowest position whose row is on screen, or NO_POSITION.
    public int findFirstVisibleItemPosition() {
        return recyclerView == null ? RecyclerView.NO_POSITION : recyclerView.firstVisible();
    }

    @Override
    int orientation() {
        return orientation;
    }

    @Override
    boolean reverse() {
        return reverseLayout;
    }
}
