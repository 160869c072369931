/*
 * Admin sign-in screen: it checks that the email and password fields are filled, signs in with
 * Firebase Auth, then looks up the account's document in the country's Administrateur/List
 * collection in Firestore. The lookup result goes to AdminCheckListener, which calls back into
 * setLoading, saveLoginData and updateDeviceToken. It also reads the package-private country,
 * firestore and auth fields, so these are set in onCreate before any click can start a login.
 * Failures at each stage restore the form with setLoading(true) and show a toast.
 */
package com.valdanex.android.admin;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.R;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.util.HashMap;

public class LoginScreenAdmin extends AppCompatActivity {

    /**
     * Top-level Firestore collection for the administrator and token documents, set once by
     * initCountry to a fixed name.
     */
    String country;
    private ProgressBar progressBar;
    private EditText emailField;
    private EditText passwordField;
    private TextView connectButton;

    FirebaseFirestore firestore;
    FirebaseAuth auth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login_screen_admin);

        initViews();
        // initViews creates the Firestore and auth instances before the listeners that use them
        // are attached.
        initCountry();
        setListeners();
    }

    private void initViews() {
        emailField = findViewById(R.id.et_mail);
        passwordField = findViewById(R.id.et_password);
        connectButton = findViewById(R.id.tv_connection);
        progressBar = findViewById(R.id.progress_bar);

        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        //colorier la progress bar en blanc
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(android.R.color.white ), PorterDuff.Mode.MULTIPLY);
    }

    private void initCountry() {
        country = "Togo";
    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mail = emailField.getText().toString().trim();
                String password = passwordField.getText().toString().trim();

                if (TextUtils.isEmpty(mail)) {
                    Toast.makeText(LoginScreenAdmin.this, "Veuillez renseigner votre numéro...", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginScreenAdmin.this, "Veuillez renseigner votre mot de passe...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // false hides the button and locks the fields, so a second tap cannot start
                // another sign-in while this one runs.
                setLoading(false);
                signIn(mail, password);
            }
        });
    }

    // true shows the connect button and enables the fields, false shows the progress bar
    final void setLoading(boolean isLoading) {
        if (isLoading) {
            connectButton.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        else {
            connectButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }

        passwordField.setEnabled(isLoading);
        emailField.setEnabled(isLoading);
    }

    private void signIn(final String mail, String password) {
        auth.signInWithEmailAndPassword(mail, password).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // The admin lookup is reached only with an authenticated session, since it
                    // reads the current user's email.
                    checkAdminAccess(mail);
                } else {
                    setLoading(true);
                    Toast.makeText(LoginScreenAdmin.this, "Email ou mot de passe incorrecte...\n"+task.getException().getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void checkAdminAccess(final String mail) {
        firestore.collection(country)
                .document("Administrateur")
                .collection("List")
                .document(auth.getCurrentUser().getEmail())
                .get().addOnSuccessListener(new AdminCheckListener(this, mail)).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        setLoading(true);
                        Toast.makeText(LoginScreenAdmin.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    final void saveLoginData(String mail) {
        // The "online_data" preferences record which kind of user is logged in and their email;
        // apply() writes them in the background.
        SharedPreferences preferences = getSharedPreferences("online_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("activity", "Administrateur");
        editor.putString("mail", mail);
        editor.apply();
    }

    private void saveToken(String token, String uid) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("token", token);

        // set() without merge replaces the whole document named by uid with just the token field;
        // the result of the write is not observed.
        firestore.collection(country).document("Token").collection("Users").document(uid).set(hashMap);
    }

    /**
     * The argument becomes the id of the token document through saveToken; when the token request
     * fails, nothing is written and no message is shown.
     */
    final void updateDeviceToken(final String mail) {
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String newToken = task.getResult().getToken();
                    saveToken(newToken, mail);
                }
            }
        });
    }
}
