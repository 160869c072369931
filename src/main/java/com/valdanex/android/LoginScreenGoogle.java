package com.valdanex.android;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

/**
 * Écran de connexion via Google Sign-In.
 */
public class LoginScreenGoogle extends AppCompatActivity {

    /**
     * Built in setupGoogleSignIn during onCreate; null before that.
     */
    private GoogleSignInOptions signInOptions;

    // -------------------------------------------------------------------------
    // Configuration Google Sign-In
    // -------------------------------------------------------------------------

    /**
     * Récupère les vues, initialise les services, puis configure
     * GoogleSignInOptions (token d'identification et adresse email)
     * et crée le client Google Sign-In.
     */
    private void setupGoogleSignIn() {

        // Références UI
        CardView connectionCard = findViewById(R.id.cv_connection);
        EditText passwordEditText = findViewById(R.id.et_password);
        EditText emailEditText = findViewById(R.id.et_email);

        // Initialisation des services
        FirebaseAuth.getInstance();
        FirebaseFirestore.getInstance();

        // Construction des options Google Sign-In
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The web client id makes the account carry an ID token, which Firebase needs to build a
        // Google credential.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        // Stocker dans le champ
        signInOptions = builder.build();

        // Création du client Google Sign-In
        com.google.android.gms.auth.api.signin.GoogleSignIn
                .getClient(this, signInOptions);
    }

    /**
     * Configure le bouton retour — ferme simplement l'écran courant.
     */
    private void setupBackButton() {
        findViewById(R.id.iv_backButton)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the screen without setting a result.
                        finish();
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Initialisation
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen_google);

        // Sign-in setup runs before the back button is wired; the two steps do not depend on each
        // other.
        setupGoogleSignIn();
        setupBackButton();
    }
}
