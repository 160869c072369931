// Stand-in for FirebaseUI's FirestoreRecyclerAdapter: keeps a live list of its query's documents once listening.
package com.firebase.ui.firestore;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private final FirestoreRecyclerOptions<T> options;
    private List<DocumentSnapshot> snapshots = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (registration != null) {
            return;
        }
        registration = options.query.addSnapshotListener((value, error) -> {
            if (error != null) {
                onError(error);
                return;
            }
            snapshots = value.getDocuments();
            // Redraws every row on each snapshot, whereas FirebaseUI notifies each inserted,
            // changed, moved or removed row.
            notifyDataSetChanged();
            onDataChanged();
        });
    }

    public void stopListening() {
        if (registration != null) {
            registration.remove();
            registration = null;
        }
        snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return snapshots.get(position).toObject(options.modelClass);
    }

    @Override
    public int getItemCount() {
        return registration == null ? 0 : snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    public void onDataChanged() {
    }

    public void onError(FirebaseFirestoreException e) {
        Log.w("FirestoreRecycler", "Listener error", e);
    }
}
