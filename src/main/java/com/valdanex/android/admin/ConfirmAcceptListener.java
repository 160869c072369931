/*
 * Runs when "Oui" is pressed on the accept confirmation. It shows a progress dialog stored in the
 * screen's loadingDialog, so the batch callback can dismiss it, then records the acceptance
 * through notifyDecision with no message.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;

import com.valdanex.android.settings.AppUtils;

class ConfirmAcceptListener implements DialogInterface.OnClickListener {

    final AcceptClickListener listener;

    ConfirmAcceptListener(AcceptClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.inscription.loadingDialog = AppUtils.createProgressDialog(listener.inscription, "Chargement en cours...");
        listener.inscription.loadingDialog.show();
        listener.inscription.notifyDecision(listener.barber, true, null);
    }
}
