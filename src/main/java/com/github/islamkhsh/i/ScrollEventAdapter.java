package com.github.islamkhsh.i;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

// adapterState: 0 idle, 1 dragging, 2 smooth settling, 3 immediate settling, 4 fake dragging.
// scrollState holds the reported scroll state: idle, dragging or settling.
final class ScrollEventAdapter extends RecyclerView.OnScrollListener {
    /**
     * Fallback for children without margin params, so the size and start sums in
     * updateScrollValues() add zero margins.
     */
    private static final ViewGroup.MarginLayoutParams ZERO_MARGIN_LAYOUT_PARAMS =
            new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

    static {
        ZERO_MARGIN_LAYOUT_PARAMS.setMargins(0, 0, 0, 0);
    }

    private final LinearLayoutManager layoutManager;
    private ViewPager2.OnPageChangeCallback callback;

    // Cached information about the first visible item.
    private ScrollValues scrollValues;

    private int adapterState;
    private int scrollState;
    // Position we dragged here from, or NO_POSITION.
    private int dragStartPosition;
    // Target position of a pending scroll, or NO_POSITION.
    private int target;
    // Whether scroll events were received since the last reset.
    private boolean scrollHappened;
    // Whether a settle after a drag is waiting for its first scroll event.
    private boolean settlePending;
    private boolean fakeDragging;

    ScrollEventAdapter(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        scrollValues = new ScrollValues();
        resetState();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
            // We're being dragged.
            startDrag(false);
            return;
        }

        if (isDragging() && newState == RecyclerView.SCROLL_STATE_SETTLING) {
            // We're settling after the user dragged.
            if (this.scrollHappened) {
                // Settling is reported only once scroll events have arrived; settlePending lets
                // the next onScrolled pick the target.
                dispatchStateChanged(RecyclerView.SCROLL_STATE_SETTLING);
                settlePending = true;
            }
            return;
        }

        // We're probably idle.
        if (isDragging() && newState == RecyclerView.SCROLL_STATE_IDLE) {
            boolean notifyIdle = true;
            updateScrollValues();
            if (!this.scrollHappened) {
                // No scroll at all, meaning onScrolled wasn't called. Go ahead and
                // send some callbacks.
                if (scrollValues.position != RecyclerView.NO_POSITION) {
                    dispatchScrolled(scrollValues.position, 0f, 0);
                }

            } else {
                if (scrollValues.offsetPixels == 0) {
                    // Settled exactly on an item; selection is reported only if it differs from
                    // where the drag started.
                    if (dragStartPosition != scrollValues.position) {
                        dispatchSelected(scrollValues.position);
                    }
                } else {
                    // Still between items: idle is left to onScrolled, which reports it once the
                    // offset reaches 0.
                    notifyIdle = false;
                }
            }
            if (notifyIdle) {
                dispatchStateChanged(RecyclerView.SCROLL_STATE_IDLE);
                resetState();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.scrollHappened = true;
        updateScrollValues();
        int nextPosition;

        if (settlePending) {
            settlePending = false;

            // Forward means dy > 0, or dx whose sign matches the layout direction: dx >= 0 when
            // isLayoutRtl() is false, dx < 0 when true.
            boolean movingForward = dy > 0 || (dy == 0 && (dx < 0) == isLayoutRtl());
            boolean offsetNotZero = scrollValues.offsetPixels != 0;

            if (movingForward && offsetNotZero) {
                // E.g. item 3 first visible with 120 px scrolled off, moving forward: target 4.
                nextPosition = scrollValues.position + 1;
            } else {
                nextPosition = scrollValues.position;
            }

            target = nextPosition;
            if (dragStartPosition != target) {
                dispatchSelected(target);
            }
        } else if (adapterState == 0) {
            // Scroll events while idle: report the current position as selected, 0 when no item
            // is visible, never -1.
            nextPosition = scrollValues.position == RecyclerView.NO_POSITION ? 0 : scrollValues.position;
            dispatchSelected(nextPosition);
        }

        // With no item visible the scroll position is reported as 0, never -1.
        dispatchScrolled(scrollValues.position == RecyclerView.NO_POSITION ? 0 : scrollValues.position,
                scrollValues.offset, scrollValues.offsetPixels);

        // Reports idle and resets once the target item sits at offset 0, unless a drag is still
        // under way.
        if ((scrollValues.position == target || target == RecyclerView.NO_POSITION)
                && scrollValues.offsetPixels == 0
                && scrollState != RecyclerView.SCROLL_STATE_DRAGGING) {
            dispatchStateChanged(RecyclerView.SCROLL_STATE_IDLE);
            resetState();
        }
    }

    private void dispatchScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (callback != null) {
            callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    private void dispatchSelected(int position) {
        if (callback != null) {
            callback.onPageSelected(position);
        }
    }

    private void dispatchStateChanged(int scrollState) {
        // An immediate settle started while idle reports no scroll state changes.
        if (adapterState == 3 && this.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }

        // Repeated states produce no callback.
        if (this.scrollState == scrollState) {
            return;
        }

        this.scrollState = scrollState;
        if (callback != null) {
            callback.onPageScrollStateChanged(scrollState);
        }
    }

    private boolean isLayoutRtl() {
        return layoutManager.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private void resetState() {
        adapterState = 0;
        scrollState = RecyclerView.SCROLL_STATE_IDLE;
        scrollValues.reset();
        dragStartPosition = RecyclerView.NO_POSITION;
        target = RecyclerView.NO_POSITION;
        scrollHappened = false;
        settlePending = false;
        fakeDragging = false;
    }

    /**
     * Enters the dragging state, or the fake dragging state when requested,
     * and records the position the drag starts from.
     */
    private void startDrag(boolean fakeDrag) {
        this.fakeDragging = fakeDrag;
        this.adapterState = fakeDrag ? 4 : 1;
        if (target != RecyclerView.NO_POSITION) {
            // The drag starts from the pending target
            dragStartPosition = target;
            target = RecyclerView.NO_POSITION;
        } else {
            // No pending target: start from the first visible item.
            dragStartPosition = getPosition();
        }
        dispatchStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
    }

    private void updateScrollValues() {
        scrollValues.position = layoutManager.findFirstVisibleItemPosition();
        // No visible item: the values are reset, so the position reads NO_POSITION.
        if (scrollValues.position == RecyclerView.NO_POSITION) {
            scrollValues.reset();
            return;
        }

        View firstVisibleView = layoutManager.findViewByPosition(scrollValues.position);
        if (firstVisibleView == null) {
            scrollValues.reset();
            return;
        }

        ViewGroup.MarginLayoutParams lp;
        if (firstVisibleView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            lp = (ViewGroup.MarginLayoutParams) firstVisibleView.getLayoutParams();
        } else {
            lp = ZERO_MARGIN_LAYOUT_PARAMS;
        }

        boolean vertical = layoutManager.getOrientation() != LinearLayoutManager.HORIZONTAL;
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
        } else if (isLayoutRtl()) {
            start = decoratedSize - firstVisibleView.getRight();
            start -= lp.rightMargin;
        } else {
            start = firstVisibleView.getLeft();
            start -= lp.leftMargin;
        }

        scrollValues.offsetPixels = Math.abs(start);
        // E.g. height 400, top -100, no margin: offsetPixels = 100, offset = 0.25. A zero size
        // gives 0 instead of dividing by zero.
        scrollValues.offset = decoratedSize == 0 ? 0f : (float) scrollValues.offsetPixels
                / decoratedSize;
    }

    /**
     * @return the refreshed current position plus its scroll offset
     */
    float getRelativeScrollPosition() {
        updateScrollValues();
        // E.g. position 3 with offset 0.25 gives 3.25.
        return scrollValues.position + scrollValues.offset;
    }

    /**
     * @return the current scroll state
     */
    int getScrollState() {
        return scrollState;
    }

    /**
     * @return true if we're in fake drag mode
     */
    boolean isFakeDragging() {
        return fakeDragging;
    }

    private int getPosition() {
        return layoutManager.findFirstVisibleItemPosition();
    }

    private boolean isDragging() {
        return adapterState == 1 || adapterState == 4;
    }

    /**
     * @return true if the scroll state is idle
     */
    boolean isIdle() {
        return scrollState == RecyclerView.SCROLL_STATE_IDLE;
    }

    /**
     * Call this whenever you want to set the target.
     */
    void setTarget(int target, boolean smooth) {
        adapterState = smooth ? 2 : 3;
        // Selection is reported only when the target changes.
        boolean triggerSelect = this.target != target;
        this.target = target;
        // adapterState must be set before this call: dispatchStateChanged reads it to drop the
        // report for an immediate settle from idle.
        dispatchStateChanged(RecyclerView.SCROLL_STATE_SETTLING);
        if (triggerSelect) {
            dispatchSelected(target);
        }
    }

    private static final class ScrollValues {
        int position;
        float offset;
        int offsetPixels;

        ScrollValues() {
        }

        void reset() {
            position = RecyclerView.NO_POSITION;
            offset = 0f;
            offsetPixels = 0;
        }
    }

    void setCallback(ViewPager2.OnPageChangeCallback callback) {
        // May be null; every callback checks for null first.
        this.callback = callback;
    }
}
