/*
 * Keeps the views of one RecyclerView row, found once by id in the constructor, and passes clicks
 * on to a ViewActionListener together with the row's adapter position.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class CategorieHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView nomView;
    public ImageView iconView;
    public LinearLayout clickLayout;
    public ViewActionListener listener;
    public CategorieHolder(View view) {
        super(view);
        // findViewById returns null when the inflated layout lacks an id, so the row layout must
        // contain tv_nom, llay_click and iv_icon for these fields to be usable.
        nomView = view.findViewById(R.id.tv_nom);
        CardView cardView = view.findViewById(R.id.cv_click);
        clickLayout = view.findViewById(R.id.llay_click);
        iconView = view.findViewById(R.id.iv_icon);
        CheckBox cb = view.findViewById(R.id.cb_categorie);
        TextView description = view.findViewById(R.id.tv_description);
    }



    @Override
    public void onClick(View v) {
        // listener must be set before a click reaches here. getAdapterPosition gives
        // RecyclerView.NO_POSITION (-1) when the row's position cannot be determined, for example
        // after its item was removed. The false flag is passed on unchanged.
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
