/*
 * Positive-button handler of the claim confirmation. It creates and shows the activity's
 * loadingDialog, then calls takeCommande on the order held by its TakeClickListener; every
 * takeCommande callback branch dismisses that dialog.
 */
package com.valdanex.android.coiffeur;

import android.content.DialogInterface;

import com.valdanex.android.settings.AppUtils;

class ConfirmTakeListener implements DialogInterface.OnClickListener {

    final TakeClickListener takeListener;

    ConfirmTakeListener(TakeClickListener takeListener) {
        this.takeListener = takeListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        takeListener.coiffeur.loadingDialog = AppUtils.createProgressDialog(takeListener.coiffeur, "Chargement en cours...");
        takeListener.coiffeur.loadingDialog.show();
        takeListener.coiffeur.takeCommande(takeListener.commande);
    }
}
