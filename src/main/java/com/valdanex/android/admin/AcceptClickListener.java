/*
 * Handles the accept button of a pending barber request. It closes the screen's options dialog and
 * asks for confirmation, passing itself to ConfirmAcceptListener, which reads the screen and
 * barber back from these fields.
 */
package com.valdanex.android.admin;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.valdanex.android.model.Barber;

class AcceptClickListener implements View.OnClickListener {
    final AdminInscription inscription;
    final Barber barber;

    AcceptClickListener(AdminInscription inscription, Barber barber) {
        this.inscription = inscription;
        this.barber = barber;
    }

    @Override
    public void onClick(View v) {
        inscription.optionsDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(inscription);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setMessage("Etes vous sur d'accepter la demande de " + barber.getCoiffeur() + " ?");
        builder.setPositiveButton("Oui", new ConfirmAcceptListener(this));
        // A null listener makes "Non" just close the confirmation, with no write.
        builder.setNegativeButton("Non", null);
        builder.show();
    }
}
