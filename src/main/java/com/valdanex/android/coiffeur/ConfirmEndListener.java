/*
 * Positive-button handler of the finish confirmation. It creates and shows the activity's
 * loadingDialog, then calls markDone on the order held by its EndClickListener; markDone's
 * callback dismisses that dialog.
 */
package com.valdanex.android.coiffeur;

import android.content.DialogInterface;

import com.valdanex.android.settings.AppUtils;

class ConfirmEndListener implements DialogInterface.OnClickListener {

    final EndClickListener endListener;

    ConfirmEndListener(EndClickListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        endListener.coiffeur.loadingDialog = AppUtils.createProgressDialog(endListener.coiffeur, "Chargement en cours...");
        endListener.coiffeur.loadingDialog.show();
        endListener.coiffeur.markDone(endListener.commande);
    }
}
