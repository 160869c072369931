/*
 * Adapter base for Categorie lists that already inflates each row from the ligne_categorie layout
 * and wraps it in a holder exposing the name, icon and click area, so subclasses only bind a
 * Categorie to those views. RecyclerView asks getItemCount for the row count, calls
 * onCreateViewHolder for each new row view, and then the subclass's binding fills it.
 */
package com.valdanex.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.model.Categorie;

import java.util.List;

/**
 * Adaptateur pour l'affichage d'une liste de Categorie
 */
public abstract class CategorieListAdapter extends RecyclerView.Adapter<CategorieListAdapter.CategorieListViewHolder> {

    private List<Categorie> categories;
    private Context context;
    
    public CategorieListAdapter(Context context, List<Categorie> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public CategorieListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false gives the row the parent's layout
        // params while leaving RecyclerView to attach it itself.
        View view = LayoutInflater.from(context).inflate(R.layout.ligne_categorie, parent, false);
        return new CategorieListViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    public class CategorieListViewHolder extends RecyclerView.ViewHolder{

        public TextView name;
        public ImageView icon;
        public LinearLayout clickLayout;

        public CategorieListViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.tv_nom);
            icon = view.findViewById(R.id.iv_icon);
            clickLayout = view.findViewById(R.id.llay_click);
        }
    }
}
