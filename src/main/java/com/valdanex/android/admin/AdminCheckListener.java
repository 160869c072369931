/*
 * Decides how an admin login ends, once the signed-in account's record in the country's
 * administrator list has been looked up. If the record exists, it stores a device token, saves the
 * login on the screen and opens the admin menu. If not, it queries the list for any entry at all.
 * It then either signs out with an error or writes a new record and hands off to
 * AdminRegisterListener, which finishes the same way. The Firestore, auth and country values it
 * uses all come from the owning LoginScreenAdmin.
 */
package com.valdanex.android.admin;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.HashMap;

class AdminCheckListener implements OnSuccessListener<DocumentSnapshot> {
    /**
     * Supplies the Firestore, auth and country used by every query here; AdminRegisterListener
     * also reaches the screen through this field.
     */
    final LoginScreenAdmin screen;
    /**
     * Email typed at login: it is saved to preferences and put in the new record, while that
     * record's document id comes from the auth user's email.
     */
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
            // first login of this account: it is registered as administrator only while the
            // project has none yet; any later account needs a record already written for it,
            // else it is refused and signed out
            screen.firestore.collection(screen.country)
                    .document("Administrateur")
                    .collection("List").limit(1).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                @Override
                public void onSuccess(QuerySnapshot admins) {
                    // limit(1) is enough, because one returned document proves the list already
                    // has an administrator. setLoading(true) then puts the form back in its
                    // editable state after the sign out.
                    if (!admins.isEmpty()) {
                        screen.auth.signOut();
                        screen.setLoading(true);
                        Toast.makeText(screen, "Ce compte n'est pas administrateur...", Toast.LENGTH_LONG).show();
                        return;
                    }
                    HashMap<String, Object> admin = new HashMap<>();
                    admin.put("nom", "Admin");
                    admin.put("uid", screen.auth.getCurrentUser().getUid());
                    admin.put("type", "Admin");
                    admin.put("mail", mail);

                    screen.firestore.collection(screen.country)
                            .document("Administrateur")
                            .collection("List").document(screen.auth.getCurrentUser().getEmail())
                            .set(admin).addOnSuccessListener(new AdminRegisterListener(AdminCheckListener.this));
                }
            });
        }
    }
}
