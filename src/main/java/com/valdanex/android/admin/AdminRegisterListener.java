/*
 * Runs once a new administrator record has been written: it saves the login, stores the device
 * token and opens the admin menu, closing the login screen so back does not return to it.
 */
package com.valdanex.android.admin;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

class AdminRegisterListener implements OnSuccessListener<Void> {

    final AdminCheckListener checkListener;

    AdminRegisterListener(AdminCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        LoginScreenAdmin loginScreenAdmin = checkListener.screen;
        loginScreenAdmin.saveLoginData(checkListener.mail);
        loginScreenAdmin.updateDeviceToken("staff@site-one.example");
        Intent intent = new Intent(loginScreenAdmin.getApplicationContext(), AdminMenu.class);
        loginScreenAdmin.startActivity(intent);
        loginScreenAdmin.finish();
    }
}
