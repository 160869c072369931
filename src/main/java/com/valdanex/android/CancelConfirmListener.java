/*
 * Runs once cancellation is confirmed. It stores a new progress dialog in the activity's
 * loadingDialog and shows it before calling cancelCommande, because that method's success and
 * failure callbacks both dismiss it.
 */
package com.valdanex.android;

import android.content.DialogInterface;

import com.valdanex.android.settings.AppUtils;

class CancelConfirmListener implements DialogInterface.OnClickListener {
    final CancelClickListener outer;

    CancelConfirmListener(CancelClickListener outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        outer.activity.loadingDialog = AppUtils.createProgressDialog(outer.activity, "Annulation en cours...");
        outer.activity.loadingDialog.show();
        outer.activity.cancelCommande(outer.commande);
    }
}
