// Stand-in for FirebaseUI's FirestorePagingAdapter: loads its query page by page as rows near the end are bound, reporting its LoadingState.
package com.firebase.ui.firestore.paging;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestorePagingAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirestorePagingOptions<T> options;
    private final List<DocumentSnapshot> rows = new ArrayList<>();
    private boolean started;
    private boolean loading;
    private boolean finished;

    public FirestorePagingAdapter(FirestorePagingOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (started) {
            return;
        }
        started = true;
        load(LoadingState.LOADING_INITIAL, options.config.initialLoadSizeHint);
    }

    // Like a real data source, a page that comes back empty marks the end (LOADED, then FINISHED).
    private void load(LoadingState state, int size) {
        loading = true;
        onLoadingStateChanged(state);
        int from = rows.size();
        // Fetches all earlier rows again under a growing limit and keeps only those from index
        // from on (a second page of 20 after 10 asks for 30 and keeps the last 20), while
        // FirebaseUI pages on from a cursor after the last document.
        options.query.limit(from + size).get().addOnCompleteListener(task -> {
            loading = false;
            if (!task.isSuccessful()) {
                onLoadingStateChanged(LoadingState.ERROR);
                onError(task.getException());
                return;
            }
            List<DocumentSnapshot> docs = task.getResult().getDocuments();
            List<DocumentSnapshot> page = docs.subList(Math.min(from, docs.size()), docs.size());
            rows.addAll(page);
            notifyDataSetChanged();
            onLoadingStateChanged(LoadingState.LOADED);
            if (page.isEmpty()) {
                finished = true;
                onLoadingStateChanged(LoadingState.FINISHED);
            }
        });
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, rows.get(position).toObject(options.modelClass));
        if (position >= rows.size() - Math.max(1, options.config.prefetchDistance)) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (!loading && !finished) {
                    load(LoadingState.LOADING_MORE, options.config.pageSize);
                }
            });
        }
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    protected void onLoadingStateChanged(LoadingState state) {
    }

    protected void onError(Exception e) {
        Log.w("FirestorePaging", "Load failed", e);
    }
}
