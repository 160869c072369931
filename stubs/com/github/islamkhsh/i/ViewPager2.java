// Stand-in for the card slider's pager: a horizontal RecyclerView shown a page at a time, whose scroll events go through d_2 to the page-change callbacks (f_2.d_2).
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

public class f_2 extends FrameLayout {

    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private final com.github.islamkhsh.i.d_2 scrollEvents;
    private final List<d_2> callbacks = new ArrayList<>();
    private int currentItem;

    public f_2(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        scrollEvents = new com.github.islamkhsh.i.d_2(layoutManager);
        scrollEvents.m(new d_2() {
            @Override
            public void a(int state) {
                for (d_2 callback : new ArrayList<>(callbacks)) {
                    callback.a(state);
                }
            }

            @Override
            public void b(int position, float positionOffset, int positionOffsetPixels) {
                for (d_2 callback : new ArrayList<>(callbacks)) {
                    callback.b(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void c(int position) {
                currentItem = position;
                for (d_2 callback : new ArrayList<>(callbacks)) {
                    callback.c(position);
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
        if (item == currentItem && scrollEvents.h()) {
            return;
        }
        currentItem = item;
        scrollEvents.k(item, false);
        recyclerView.scrollToPosition(item);
    }

    public void registerOnPageChangeCallback(d_2 callback) {
        callbacks.add(callback);
    }

    // The page-change callback: a(state) scroll state changed, b(position, offset, offsetPixels)
    // page scrolled, c(position) page selected.
    public abstract static class d_2 {
        public void a(int state) {
        }

        public void b(int position, float positionOffset, int positionOffsetPixels) {
        }

        public void c(int position) {
        }
    }
}
