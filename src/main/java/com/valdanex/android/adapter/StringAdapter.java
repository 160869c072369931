/*
 * Base adapter for plain string lists: it counts rows from the given list, and its holder finds
 * the name, price and click area views by id; subclasses inflate and bind the rows.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;

import java.util.List;

/**
 * Adapter mère pour afficher une liste de la classe String
 */
public abstract class StringAdapter extends RecyclerView.Adapter<StringAdapter.StringViewHolder> {

    /**
     * Held by reference without a copy; it must be non-null because getItemCount reads its size.
     */
    private List<String> items;

    public StringAdapter(Context context, List<String> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class StringViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public TextView price;
        public LinearLayout clickLayout;

        public StringViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_nom);
            price = view.findViewById(R.id.tv_prix);
            clickLayout = view.findViewById(R.id.llay_click);
        }
    }
}
