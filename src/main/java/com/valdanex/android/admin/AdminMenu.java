/*
 * Admin home screen: each card opens one admin screen, the category card offers a choice of three
 * screens, and the exit row signs out after confirmation. Tapping the logo writes this device's
 * Firebase instance id token under the Token/Users branch of the current user's pays collection.
 * initFields creates auth and db, and onCreate calls it before wiring the handlers that use them.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.R;
import com.valdanex.android.SplashScreen;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

public class AdminMenu extends AppCompatActivity {

    private FirebaseAuth auth;
    private FirebaseFirestore db;

    /**
     * Fetches the instance id asynchronously. On failure it returns silently. On success, set
     * without merge replaces the document named by uid with one that holds only the token field.
     */
    private void sendTokenToServer(final String uid) {

        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {

                    return;

                }

                final String token = task.getResult().getToken();
                HashMap<String, Object> tokenMap = new HashMap<String, Object>();
                tokenMap.put("token", token);
                db.collection(CurrentSession.currentUser.getPays()).document("Token").collection("Users").document(uid).set(tokenMap);

            }
        });
    }

    private void initFields() {
        auth = FirebaseAuth.getInstance();
        db = FirebaseFirestore.getInstance();
    }


    /**
     * Stores null under activity in the online_data preferences. apply saves it without blocking
     * the click.
     */
    private void clearActivityPref() {
        SharedPreferences.Editor editor = getSharedPreferences("online_data", MODE_PRIVATE).edit();
        editor.putString("activity", null);
        editor.apply();
    }

    /**
     * Touching outside does not dismiss this dialog, and picking an option closes it. Options two
     * and three open the same AdminVilleQuartier screen, told apart by the type extra Ville or
     * Quartier.
     */
    private void showCategoryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this);
        View viewDialog = getLayoutInflater().inflate(R.layout.dialog_categorie_type, null);
        builder.setView(viewDialog);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        viewDialog.findViewById(R.id.llay_option1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option dismisses the dialog first, so it does not stay behind the screen
                // being launched.
                dialog.dismiss();

                AppUtils.launch(AdminMenu.this, AdminCategorie.class);

            }
        });
        viewDialog.findViewById(R.id.llay_option2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                startActivity(new Intent(getApplicationContext(), AdminVilleQuartier.class).putExtra("type", "Ville"));


            }
        });
        viewDialog.findViewById(R.id.llay_option3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                startActivity(new Intent(getApplicationContext(), AdminVilleQuartier.class).putExtra("type", "Quartier"));

            }
        });
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // A single space hides the default activity title and keeps the toolbar.
        getSupportActionBar().setTitle(" ");

        // Runs before anything that reads CurrentSession.currentUser, such as sendTokenToServer.
        AppUtils.loadUserSession(this);
        initFields();

        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a fixed literal as the document id, not the signed-in user's id.
                sendTokenToServer("admin@salon.example");
            }
        });

        findViewById(R.id.cv_validation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launch(AdminMenu.this, AdminInscription.class);
            }
        });
        findViewById(R.id.cv_coiffeur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launch(AdminMenu.this, AdminCoiffeur.class);
            }
        });
        findViewById(R.id.cv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launch(AdminMenu.this, AdminCommande.class);
            }
        });
        findViewById(R.id.cv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.launch(AdminMenu.this, AdminUsers.class);
            }
        });
        findViewById(R.id.cv_categorie).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCategoryDialog();
            }
        });
        findViewById(R.id.rl_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout happens only after Oui. Non has a null listener and just closes the
                // dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(AdminMenu.this);
                builder.setMessage("Etes vous sur de vouloir vous deconnectez");
                builder.setNegativeButton("Non", null);
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signs out, clears the stored activity and opens SplashScreen. It then
                        // finishes, so Back cannot return to this menu.
                        auth.signOut();
                        clearActivityPref();
                        AppUtils.launch(AdminMenu.this, SplashScreen.class);
                        finish();
                    }
                });

                builder.show();
            }
        });

    }


}
