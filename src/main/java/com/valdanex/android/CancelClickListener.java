/*
 * Opens a yes/no dialog when an order's cancel control is tapped. Only the positive button goes
 * on: it hands this listener's activity and order to CancelConfirmListener. The negative button
 * just closes the dialog.
 */
package com.valdanex.android;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valdanex.android.model.Commande;

class CancelClickListener implements View.OnClickListener {
    final MainCommande activity;
    final Commande commande;

    CancelClickListener(MainCommande activity, Commande commande) {
        this.activity = activity;
        this.commande = commande;
    }

    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Etes vous sur de vouloir annuler cette commande ?");
        builder.setNegativeButton("Non", null);
        builder.setPositiveButton("Annuler", new CancelConfirmListener(this));
        builder.show();
    }
}
