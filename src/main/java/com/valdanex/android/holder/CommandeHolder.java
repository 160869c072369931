/*
 * Caches the views of one Commande row for a RecyclerView adapter and forwards clicks to a
 * ViewActionListener. The binding code fills the public fields directly, so all ten lookups are
 * done once here rather than on every bind.
 */
package com.valdanex.android.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.R;
import com.valdanex.android.ViewActionListener;

public class CommandeHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

    public TextView nomView,etatView,dateView,etat2View,codeView,quantiteView,vendeurView,prixView;
    public ImageView imageView;
    public LinearLayout clickLayout;
    public ViewActionListener listener;
    public CommandeHolder(View view) {
        super(view);
        // Each id must exist in the inflated layout. Otherwise findViewById leaves that field
        // null, and the first setText on it throws NullPointerException.
        nomView = view.findViewById(R.id.tv_nom);
        etatView = view.findViewById(R.id.tv_etat);
        dateView = view.findViewById(R.id.tv_date);
        etat2View = view.findViewById(R.id.tv_etat2);
        codeView = view.findViewById(R.id.tv_code);
        quantiteView = view.findViewById(R.id.tv_quantite);
        vendeurView = view.findViewById(R.id.tv_vendeur);
        prixView = view.findViewById(R.id.tv_prix);
        imageView = view.findViewById(R.id.iv_image);
        clickLayout = view.findViewById(R.id.llay_click);
    }


    @Override
    public void onClick(View v) {
        // Hands the clicked view and the current adapter position to listener. The listener has to
        // check for NO_POSITION (-1) before indexing its data list.
        listener.onViewAction(v, getAdapterPosition(),false);
    }
}
