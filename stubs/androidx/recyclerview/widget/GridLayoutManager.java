// Stand-in for androidx GridLayoutManager: tells the RecyclerView stand-in to lay its rows in columns.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends LinearLayoutManager {

    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        super(context);
        this.spanCount = Math.max(1, spanCount);
    }

    @Override
    int spanCount() {
        return spanCount;
    }
}
