package com.valdanex.android.admin;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.firestore.DocumentSnapshot;

class AdminCheckListener implements OnSuccessListener<DocumentSnapshot> {
    final LoginScreenAdmin screen;
    final String mail;

    AdminCheckListener(LoginScreenAdmin screen, String mail) {
        this.screen = screen;
        this.mail = mail;
    }

    @Override
    public void onSuccess(DocumentSnapshot documentSnapshot) {
        if (documentSnapshot.exists()) {
            screen.updateDeviceToken("staff@site-two.example");
            screen.saveLoginData(mail);
            Intent intent = new Intent(screen.getApplicationContext(), AdminMenu.class);
            screen.startActivity(intent);
            screen.finish();
        } else {
            // an account without an administrator record is refused and signed out
            screen.auth.signOut();
            screen.setLoading(true);
            Toast.makeText(screen, "Ce compte n'est pas administrateur...", Toast.LENGTH_LONG).show();
        }
    }
}
