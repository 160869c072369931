// Stand-in for the card slider's pager: a horizontal RecyclerView shown a page at a time, whose scroll events go through ScrollEventAdapter to the page-change callbacks.
package com.github.islamkhsh.i;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ViewPager2 extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final ScrollEventAdapter scrollEvents;
    private final List<OnPageChangeCallback> callbacks = new ArrayList<>();
    private int currentItem;

    public ViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scrollEvents = new ScrollEventAdapter(layoutManager);
        scrollEvents.setCallback(new OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageScrollStateChanged(state);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                currentItem = position;
                for (OnPageChangeCallback callback : new ArrayList<>(callbacks)) {
                    callback.onPageSelected(position);
                }
            }
        });
        recyclerView.addOnScrollListener(scrollEvents);
        // When a drag leaves a page partly shown, settle on the page that shows most.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                View page = layoutManager.findViewByPosition(layoutManager.findFirstVisibleItemPosition());
                if (page == null) {
                    return;
                }
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) page.getLayoutParams();
                int start = page.getLeft() - lp.leftMargin;
                int size = page.getWidth() + lp.leftMargin + lp.rightMargin;
                list.smoothScrollBy(-start > size / 2 ? size + start : start, 0);
            }
        });
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        recyclerView.setAdapter(adapter);
    }

    public RecyclerView.Adapter<?> getAdapter() {
        return recyclerView.getAdapter();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    // Jumps to a page; the selection is reported at once, the scroll at the next layout.
    public void setCurrentItem(int item) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getItemCount() - 1));
        if (item == currentItem && scrollEvents.isIdle()) {
            return;
        }
        currentItem = item;
        // Always jumps without animation, whereas ViewPager2's one-argument setCurrentItem scrolls
        // smoothly to the page.
        scrollEvents.setTarget(item, false);
        recyclerView.scrollToPosition(item);
    }

    public void registerOnPageChangeCallback(OnPageChangeCallback callback) {
        callbacks.add(callback);
    }

    public abstract static class OnPageChangeCallback {
        public void onPageScrollStateChanged(int state) {
        }

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void onPageSelected(int position) {
        }
    }
}
