/*
 * Supplies the shared row count and row view lookup for category lists. Subclasses still create
 * and bind the rows, and they reach the row widgets through the public fields of
 * CategorieViewHolder.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.model.Categorie;

import java.util.List;

/**
 * Classe mère pour gérer les catégories
 */
public abstract class CategorieAdapter extends RecyclerView.Adapter<CategorieAdapter.CategorieViewHolder> {

    /**
     * Kept by reference, so rows show later changes to the caller's list once the adapter is
     * notified; a null list makes getItemCount throw.
     */
    private List<Categorie> categories;
    
    public CategorieAdapter(Context context, List<Categorie> categories) {
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategorieViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public TextView price;
        public LinearLayout clickLayout;

        public CategorieViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_nom);
            ImageView icon = view.findViewById(R.id.iv_icon);
            price = view.findViewById(R.id.tv_prix);
            clickLayout = view.findViewById(R.id.llay_click);
        }
    }
}
