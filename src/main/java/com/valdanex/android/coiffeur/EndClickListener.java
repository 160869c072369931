/*
 * Click handler for the action dialog's end button. It dismisses that dialog and opens a yes/no
 * confirmation on the activity. Only "Oui" continues, through ConfirmEndListener, which reads this
 * listener's coiffeur and commande fields to call markDone.
 */
package com.valdanex.android.coiffeur;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valdanex.android.model.Commande;

class EndClickListener implements View.OnClickListener {

    final CoiffeurCommande coiffeur;
    final AlertDialog dialog;
    final Commande commande;

    EndClickListener(CoiffeurCommande coiffeur, final AlertDialog dialog, final Commande commande) {
        this.coiffeur = coiffeur;
        this.dialog = dialog;
        this.commande = commande;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(coiffeur);
        builder.setMessage("Etes vous sur d'avoir terminé cette prestation ?");
        builder.setNegativeButton("Non", null);
        builder.setPositiveButton("Oui", new ConfirmEndListener(EndClickListener.this));
        builder.show();
    }
}
