/*
 * Base adapter for rows of CategorieItem: it takes the row count from the given list, and its
 * holder looks up the name, click area and image views by id, leaving creation and binding to
 * subclasses.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.model.CategorieItem;

import java.util.List;

public abstract class CategorieItemAdapter extends RecyclerView.Adapter<CategorieItemAdapter.CategorieItemViewHolder> {

    /**
     * Stored as given, not copied; getItemCount reads its size on every call, so it must not be
     * null.
     */
    private List<CategorieItem> items;
    
    public CategorieItemAdapter(Context context, List<CategorieItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class CategorieItemViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public LinearLayout clickLayout;
        public ImageView image;

        public CategorieItemViewHolder(View itemview) {
            super(itemview);
            name = itemview.findViewById(R.id.tv_nom);
            clickLayout = itemview.findViewById(R.id.llay_click);
            image = itemview.findViewById(R.id.iv_image);
        }
    }
}
