package com.github.islamkhsh.i;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// Field c holds the adapter state: 0 idle, 1 dragging, 2 smooth settling,
// 3 immediate settling, 4 fake dragging.
// Field d holds the reported scroll state: 0 idle, 1 dragging, 2 settling.
final class d_2 extends RecyclerView.OnScrollListener {
    /**
     * Fallback for children without margin params, so the size and start sums in o() add zero
     * margins.
     */
    private static final ViewGroup.MarginLayoutParams k =
            new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    static {
        k.setMargins(0, 0, 0, 0);
    }

    private final LinearLayoutManager b;
    private f_2.d_2 a;

    // Cached information about the first visible item.
    private a_2 e;

    private int c;
    private int d;
    // Position we dragged here from, or -1.
    private int f;
    // Target position of a pending scroll, or -1.
    private int g;
    // Whether scroll events were received since the last reset.
    private boolean i;
    // Whether a settle after a drag is waiting for its first scroll event.
    private boolean h;
    private boolean j;

    d_2(LinearLayoutManager layoutManager) {
        this.b = layoutManager;
        e = new a_2();
        l();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == 1) {
            // We're being dragged.
            n(false);
            return;
        }

        if (i() && newState == 2) {
            // We're settling after the user dragged.
            if (this.i) {
                // Settling is reported only once scroll events have arrived; h lets the next
                // onScrolled pick the target.
                c(2);
                h = true;
            }
            return;
        }

        // We're probably idle.
        if (i() && newState == 0) {
            boolean notifyIdle = true;
            o();
            if (!this.i) {
                // No scroll at all, meaning onScrolled wasn't called. Go ahead and
                // send some callbacks.
                if (e.a != -1) {
                    a(e.a, 0f, 0);
                }

            } else {
                if (e.c == 0) {
                    // Settled exactly on an item; selection is reported only if it differs from
                    // where the drag started.
                    if (f != e.a) {
                        b(e.a);
                    }
                } else {
                    // Still between items: idle is left to onScrolled, which reports it once the
                    // offset reaches 0.
                    notifyIdle = false;
                }
            }
            if (notifyIdle) {
                c(0);
                l();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.i = true;
        o();
        int nextPosition;

        if (h) {
            h = false;

            // Forward means dy > 0, or dx whose sign matches the layout direction: dx >= 0 when
            // j() is false, dx < 0 when true.
            boolean movingLeft = dy > 0 || (dy == 0 && (dx < 0) == j());
            boolean offsetNotZero = e.c != 0;

            if (movingLeft && offsetNotZero) {
                // E.g. item 3 first visible with 120 px scrolled off, moving forward: target 4.
                nextPosition = e.a + 1;
            } else {
                nextPosition = e.a;
            }

            g = nextPosition;
            if (f != g) {
                b(g);
            }
        } else if (c == 0) {
            // Scroll events while idle: report the current position as selected, 0 when no item
            // is visible, never -1.
            nextPosition = e.a == RecyclerView.NO_POSITION ? 0 : e.a;
            b(nextPosition);
        }

        // With no item visible the scroll position is reported as 0, never -1.
        a(e.a == RecyclerView.NO_POSITION ? 0 : e.a, e.b, e.c);

        // Reports idle and resets once the target item sits at offset 0, unless a drag is still
        // under way.
        if ((e.a == g || g == -1)
                && e.c == 0
                && d != 1) {
            c(0);
            l();
        }
    }

    private void a(int position, float positionOffset, int positionOffsetPixels) {
        if (a != null) {
            a.b(position, positionOffset, positionOffsetPixels);
        }
    }

    private void b(int position) {
        if (a != null) {
            a.c(position);
        }
    }

    private void c(int scrollState) {
        // An immediate settle started while idle reports no scroll state changes.
        if (c == 3 && d == 0) {
            return;
        }

        // Repeated states produce no callback.
        if (this.d == scrollState) {
            return;
        }

        this.d = scrollState;
        if (a != null) {
            a.a(scrollState);
        }
    }

    // Whether the layout is right-to-left.
    private boolean j() {
        return b.getLayoutDirection() == 1;
    }

    private void l() {
        c = 0;
        d = 0;
        e.a();
        f = -1;
        g = -1;
        i = false;
        h = false;
        j = false;
    }

    /**
     * Enters the dragging state, or the fake dragging state when requested,
     * and records the position the drag starts from.
     */
    private void n(boolean fakeDrag) {
        this.j = fakeDrag;
        this.c = fakeDrag ? 4 : 1;
        if (g != -1) {
            // The drag starts from the pending target
            f = g;
            g = -1;
        } else {
            // No pending target: start from the first visible item.
            f = d();
        }
        c(1);
    }

    private void o() {
        e.a = b.findFirstVisibleItemPosition();
        // No visible item: e is reset, so its position reads -1.
        if (e.a == RecyclerView.NO_POSITION) {
            e.a();
            return;
        }

        View firstVisibleView = b.findViewByPosition(e.a);
        if (firstVisibleView == null) {
            e.a();
            return;
        }

        ViewGroup.MarginLayoutParams lp;
        if (firstVisibleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) firstVisibleView.getLayoutParams();
        } else {
            lp = k;
        }

        boolean vertical = b.getOrientation() != LinearLayoutManager.HORIZONTAL;
        int decoratedSize;

        // Calculate the size of the view plus its margins.
        if (vertical) {
            decoratedSize = firstVisibleView.getHeight() + lp.topMargin + lp.bottomMargin;
        } else {
            decoratedSize = firstVisibleView.getWidth() + lp.leftMargin + lp.rightMargin;
        }

        int start;

        // Calculate the start position (e.g. top/left, depending on orientation) of the visible
        // view taking margins and RTL layout into account.
        if (vertical) {
            start = firstVisibleView.getTop();
            start -= lp.topMargin;
        } else if (j()) {
            start = decoratedSize - firstVisibleView.getRight();
            start -= lp.rightMargin;
        } else {
            start = firstVisibleView.getLeft();
            start -= lp.leftMargin;
        }

        e.c = Math.abs(start);
        // E.g. height 400, top -100, no margin: c = 100, b = 0.25. A zero size gives 0 instead of
        // dividing by zero.
        e.b = decoratedSize == 0 ? 0f : (float) e.c
                / decoratedSize;
    }

    /**
     * @return the refreshed current position plus its scroll offset
     */
    float e() {
        o();
        // E.g. position 3 with offset 0.25 gives 3.25.
        return e.a + e.b;
    }

    /**
     * @return the current scroll state
     */
    int f() {
        return d;
    }

    /**
     * @return true if we're in fake drag mode
     */
    boolean g() {
        return j;
    }

    private int d() {
        return b.findFirstVisibleItemPosition();
    }

    private boolean i() {
        return c == 1 || c == 4;
    }

    /**
     * @return true if the scroll state is idle
     */
    boolean h() {
        return d == 0;
    }

    /**
     * Call this whenever you want to set the target.
     */
    void k(int target, boolean smooth) {
        c = smooth ? 2 : 3;
        // Selection is reported only when the target changes.
        boolean triggerSelect = g != target;
        g = target;
        // c must be set before this call: c(int) reads it to drop the report for an immediate
        // settle from idle.
        c(2);
        if (triggerSelect) {
            b(target);
        }
    }

    private static final class a_2 {
        int a;
        float b;
        int c;

        a_2() {
        }

        void a() {
            a = -1;
            b = 0f;
            c = 0;
        }
    }

    void m(f_2.d_2 listener) {
        // May be null; every callback checks for null first.
        this.a = listener;
    }
}
