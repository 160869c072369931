// Stand-in for androidx RecyclerView: a platform ViewGroup that makes and binds one row per adapter item, lays the rows out as its layout manager says (linear or grid) and scrolls them by drag.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {

    public static final int NO_POSITION = -1;
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private int scrollState = SCROLL_STATE_IDLE;
    // Pixels scrolled along the layout's axis, and the length of all rows along it.
    private int offset;
    private int contentLength;
    private int pendingPosition = NO_POSITION;
    private int shownFirst = NO_POSITION;
    private int shownLast = NO_POSITION;
    private float lastTouch;
    private final int touchSlop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * The flag is dropped here, whereas the real list keeps it so that changes to item contents
     * need not relayout the list itself.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
        requestLayout();
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setAdapter(Adapter<?> newAdapter) {
        if (adapter != null) {
            adapter.lists.remove(this);
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.lists.add(this);
        }
        rebuild();
    }

    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public int getScrollState() {
        return scrollState;
    }

    // Shows the row at the next layout, then reports a scroll of (0, 0), as the real list does.
    public void scrollToPosition(int position) {
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void scrollBy(int x, int y) {
        int moved = moveBy(vertical() ? y : x);
        if (moved != 0) {
            dispatchScrolled(vertical() ? 0 : moved, vertical() ? moved : 0);
        }
    }

    // Settles at once: the state goes to settling, the rows move, and the state goes back to idle.
    public void smoothScrollBy(int dx, int dy) {
        // The real list animates over later frames and returns first; here listeners see the
        // settling state, the whole scroll and idle again before this call returns.
        if (clamp(offset + (vertical() ? dy : dx)) == offset) {
            return;
        }
        setScrollState(SCROLL_STATE_SETTLING);
        scrollBy(dx, dy);
        setScrollState(SCROLL_STATE_IDLE);
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        if (adapter != null) {
            Adapter<ViewHolder> rows = (Adapter<ViewHolder>) adapter;
            int count = rows.getItemCount();
            for (int i = 0; i < count; i++) {
                ViewHolder holder = rows.onCreateViewHolder(this, rows.getItemViewType(i));
                holder.position = i;
                rows.onBindViewHolder(holder, i);
                addView(holder.itemView);
            }
        }
        requestLayout();
    }

    int firstVisible() {
        for (int i = 0; i < getChildCount(); i++) {
            if (shows(getChildAt(i))) {
                return i;
            }
        }
        return NO_POSITION;
    }

    private int lastVisible() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (shows(getChildAt(i))) {
                return i;
            }
        }
        return NO_POSITION;
    }

    private boolean shows(View row) {
        if (vertical()) {
            return row.getBottom() > 0 && row.getTop() < getHeight();
        }
        return row.getRight() > 0 && row.getLeft() < getWidth();
    }

    private boolean vertical() {
        return layoutManager == null || layoutManager.orientation() == VERTICAL;
    }

    private int clamp(int target) {
        int view = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, Math.min(target, contentLength - view));
    }

    private int moveBy(int delta) {
        int moved = clamp(offset + delta) - offset;
        offset += moved;
        for (int i = 0; i < getChildCount(); i++) {
            if (vertical()) {
                getChildAt(i).offsetTopAndBottom(-moved);
            } else {
                getChildAt(i).offsetLeftAndRight(-moved);
            }
        }
        invalidate();
        return moved;
    }

    private void setScrollState(int state) {
        if (state == scrollState) {
            return;
        }
        scrollState = state;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollStateChanged(this, state);
        }
    }

    private void dispatchScrolled(int dx, int dy) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrolled(this, dx, dy);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        boolean vertical = vertical();
        int span = vertical && layoutManager != null ? layoutManager.spanCount() : 1;
        int padW = getPaddingLeft() + getPaddingRight();
        int padH = getPaddingTop() + getPaddingBottom();
        // Rows get the cross size of the list (a column's width in a grid), and all they want along it;
        // a horizontal list offers its width so that full-width pages fill it.
        int alongSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int crossSpec = vertical ? widthSpec : heightSpec;
        if (span > 1 && MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
            crossSpec = MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthSpec) - padW) / span + padW,
                    MeasureSpec.EXACTLY);
        }
        if (!vertical && MeasureSpec.getMode(widthSpec) != MeasureSpec.UNSPECIFIED) {
            alongSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec) - padW, MeasureSpec.EXACTLY);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int marginsW = lp.leftMargin + lp.rightMargin;
            int marginsH = lp.topMargin + lp.bottomMargin;
            if (vertical) {
                child.measure(getChildMeasureSpec(crossSpec, padW + marginsW, lp.width),
                        getChildMeasureSpec(alongSpec, marginsH, lp.height));
            } else {
                child.measure(getChildMeasureSpec(alongSpec, marginsW, lp.width),
                        getChildMeasureSpec(crossSpec, padH + marginsH, lp.height));
            }
        }
        int[] size = arrange(false);
        if (vertical) {
            setMeasuredDimension(resolveSize(size[1] + padW, widthSpec), resolveSize(size[0] + padH, heightSpec));
        } else {
            setMeasuredDimension(resolveSize(size[0] + padW, widthSpec), resolveSize(size[1] + padH, heightSpec));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentLength = arrange(true)[0];
        int target = offset;
        boolean jumped = pendingPosition != NO_POSITION;
        // The row's start goes to the padded start of the list, then is clamped at the end, even
        // if the row was already on screen; the real layout manager scrolls only as far as needed
        // to show it.
        if (jumped && pendingPosition < getChildCount()) {
            View row = getChildAt(pendingPosition);
            MarginLayoutParams lp = (MarginLayoutParams) row.getLayoutParams();
            target += vertical() ? row.getTop() - lp.topMargin - getPaddingTop()
                    : row.getLeft() - lp.leftMargin - getPaddingLeft();
        }
        pendingPosition = NO_POSITION;
        moveBy(target - offset);
        // Like the real list, a layout that changes the rows on screen reports a scroll of (0, 0).
        int first = firstVisible();
        int last = lastVisible();
        if (jumped || first != shownFirst || last != shownLast) {
            shownFirst = first;
            shownLast = last;
            dispatchScrolled(0, 0);
        }
    }

    // Places the rows (when layout is true) from the scroll offset; returns the length of all rows
    // along the axis and the largest size across it.
    private int[] arrange(boolean layout) {
        boolean vertical = vertical();
        int span = vertical && layoutManager != null ? layoutManager.spanCount() : 1;
        boolean reverse = layoutManager != null && layoutManager.reverse();
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / span;
        int count = getChildCount();
        int along = 0;
        int across = 0;
        int rowLength = 0;
        for (int k = 0; k < count; k++) {
            // Reversed lists are laid out from the top with the last item first; the real reverse
            // layout starts at the bottom end with item 0.
            View child = getChildAt(reverse ? count - 1 - k : k);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            int left;
            int top;
            if (vertical) {
                int column = k % span;
                left = getPaddingLeft() + column * cellWidth + lp.leftMargin;
                top = getPaddingTop() + along - offset + lp.topMargin;
                rowLength = Math.max(rowLength, h);
                across = Math.max(across, w * span);
                if (column == span - 1 || k == count - 1) {
                    along += rowLength;
                    rowLength = 0;
                }
            } else {
                left = getPaddingLeft() + along - offset + lp.leftMargin;
                top = getPaddingTop() + lp.topMargin;
                along += w;
                across = Math.max(across, h);
            }
            if (layout) {
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        return new int[]{along, across};
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastTouch = touchAlong(event);
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(touchAlong(event) - lastTouch) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float at = touchAlong(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                setScrollState(SCROLL_STATE_DRAGGING);
                int delta = Math.round(lastTouch - at);
                if (vertical()) {
                    scrollBy(0, delta);
                } else {
                    scrollBy(delta, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling: release goes straight to idle, where the real list keeps
                // settling from the release velocity.
                setScrollState(SCROLL_STATE_IDLE);
                break;
            default:
                break;
        }
        lastTouch = at;
        return true;
    }

    private float touchAlong(MotionEvent event) {
        return vertical() ? event.getY() : event.getX();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> lists = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        // Every change makes the lists showing this adapter rebuild their rows.
        public final void notifyDataSetChanged() {
            for (RecyclerView list : new ArrayList<>(lists)) {
                list.rebuild();
            }
        }

        public final void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public final void notifyItemMoved(int fromPosition, int toPosition) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;

        int orientation() {
            return VERTICAL;
        }

        int spanCount() {
            return 1;
        }

        boolean reverse() {
            return false;
        }

        public int getLayoutDirection() {
            return recyclerView == null ? View.LAYOUT_DIRECTION_LTR : recyclerView.getLayoutDirection();
        }

        public View findViewByPosition(int position) {
            // Because every item has a child, rows scrolled off screen are found too; the real
            // manager finds only the children currently attached.
            if (recyclerView == null || position < 0 || position >= recyclerView.getChildCount()) {
                return null;
            }
            return recyclerView.getChildAt(position);
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
