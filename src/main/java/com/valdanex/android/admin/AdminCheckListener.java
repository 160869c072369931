package com.valdanex.android.admin;

import android.content.Intent;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.HashMap;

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
            // first login of this account: register it as administrator
            HashMap<String, Object> admin = new HashMap<>();
            admin.put("nom", "Admin");
            admin.put("uid", screen.auth.getCurrentUser().getUid());
            admin.put("type", "Admin");
            admin.put("mail", mail);

            screen.firestore.collection(screen.country)
                    .document("Administrateur")
                    .collection("List").document(screen.auth.getCurrentUser().getEmail())
                    .set(admin).addOnSuccessListener(new AdminRegisterListener(this));
        }
    }
}
