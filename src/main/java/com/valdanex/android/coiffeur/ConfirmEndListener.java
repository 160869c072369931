package com.valdanex.android.coiffeur;

import android.content.DialogInterface;

import common.utils.DateStrings;

/**
 * Runs the completion after "Oui" is chosen.
 */
class ConfirmEndListener implements DialogInterface.OnClickListener {

    final EndClickListener endListener;

    ConfirmEndListener(EndClickListener endListener) {
        this.endListener = endListener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Assigned before markDone starts, because its callbacks dismiss this dialog.
        endListener.coiffeur.loadingDialog = DateStrings.dialogs.createLoadingDialog(endListener.coiffeur, "Chargement en cours...");
        endListener.coiffeur.loadingDialog.show();
        endListener.coiffeur.markDone(endListener.commande);
    }
}
