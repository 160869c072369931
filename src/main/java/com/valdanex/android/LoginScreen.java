/*
 * Signs a user in by phone number or by Google and then opens ChooseScreen. On the phone path, the
 * connection button checks the fields, and checkPhoneRegistered looks up the full number to decide
 * between an existing and a new user. Phone verification then runs, and the phoneCallbacks
 * handlers move to code entry, sign in, and load or create the Firestore profile. On the Google
 * path, the account picker result (request 4521) becomes a Firebase sign-in, then a dialog that
 * asks for a phone number, then a new profile. Both paths share the phone, name and prefix fields
 * and the single progressDialog, which each step replaces and the next success or failure handler
 * dismisses.
 */
package com.valdanex.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valdanex.android.admin.LoginScreenAdmin;
import com.valdanex.android.model.Users;
import com.valdanex.android.settings.AppUtils;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class LoginScreen extends AppCompatActivity {

    /**
     * country is assigned only here, so every Firestore path below starts at the collection it
     * names. countryCode is overwritten on each connection click by the prefix typed in its field.
     */
    private String country = "Togo", countryCode = "+228";
    /**
     * Set by onCodeSent and read by verifyCode, so a typed code can only be checked after a code
     * has been sent.
     */
    private String verificationId;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private CardView connectionCard, resendCard, validateCard;
    private TextView connectionText, resendText;
    private EditText phoneField, nameField, codeField, countryCodeField;
    /**
     * Set by checkPhoneRegistered from whether the number's UsersPhone document exists, then read
     * after sign-in to choose between openExistingUser and saveNewUser.
     */
    private Boolean isExistingUser;
    private String phoneNumber, userName;
    private GoogleSignInOptions signInOptions;
    private PhoneAuthProvider.ForceResendingToken resendToken;
    /**
     * A single slot shared by every step: each new dialog replaces the reference, so dismiss()
     * always acts on the most recently shown one.
     */
    private AlertDialog progressDialog;
    private ResendCodeTimer resendTimer;
    // Phone verification callback
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks phoneCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
        // Runs once the SMS has been sent. It keeps the verification id and resend token, switches
        // the screen from the sign-up form to code entry, and only then wires the resend and
        // validate buttons.
        @Override
        public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
            super.onCodeSent(verificationId, token);
            // Both values are stored on the activity because verifyCode and the resend button read
            // them later, outside this callback.
            LoginScreen.this.verificationId = verificationId;
            LoginScreen.this.resendToken = token;

            // Code sent — switch to code input view
            findViewById(R.id.linearLayoutInscription).setVisibility(View.GONE);
            findViewById(R.id.linearLayoutCode).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_image_back).setVisibility(View.GONE);

            // Closes the "sending" dialog opened by the connection click or the resend click.
            progressDialog.dismiss();

            // Start countdown timer for resend button
            resendTimer = new ResendCodeTimer(60000, 1000, resendText, resendCard);
            resendTimer.start();

            // Resend button click
            resendCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Disabling the card stops repeated taps from sending several resend requests
                    // while one is in progress.
                    resendCard.setEnabled(false);
                    progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Renvoi du code en cours...");
                    progressDialog.show();
                    // Resends to the number from the last connection click, using the token from
                    // the latest onCodeSent.
                    resendVerificationCode(phoneNumber, resendToken);
                }
            });

            // Validate button click
            validateCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = codeField.getText().toString().trim();
                    // An empty or all-space code is refused locally and never reaches Firebase.
                    if (TextUtils.isEmpty(code)) {
                        Toast.makeText(LoginScreen.this, "Veuillez entrer le code de vérification...", Toast.LENGTH_SHORT).show();
                    } else {
                        progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Vérification en cours...");
                        progressDialog.show();
                        verifyCode(code);
                    }
                }
            });
        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential credential) {
            // This can fire without the user typing anything, either by SMS auto-retrieval or by
            // instant verification, possibly before onCodeSent, so the sending dialog is closed
            // first.
            progressDialog.dismiss();
            progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Vérification automatique...");
            progressDialog.show();

            // Auto-verification: try to extract code from credential
            String code = credential.getSmsCode();
            if (code != null) {
                verifyCode(code);
            } else {
                // Sign in directly with the credential
                auth.signInWithCredential(credential)
                        .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                // Same order as signInWithPhoneCredential: store the push token,
                                // then load the profile or create it according to isExistingUser.
                                registerFcmToken();
                                if (isExistingUser) {
                                    openExistingUser(auth.getCurrentUser().getUid());
                                } else {
                                    saveNewUser(auth.getCurrentUser().getUid());
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                progressDialog.dismiss();
                                Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        }

        // Puts the form back into its editable state so the user can correct the number and press
        // connection again.
        @Override
        public void onVerificationFailed(com.google.firebase.FirebaseException e) {
            // Verification failed — reset UI
            progressDialog.dismiss();
            phoneField.setEnabled(true);
            nameField.setEnabled(true);
            connectionText.setVisibility(View.VISIBLE);

            // Maps the Firebase failure type to a message: a malformed number, too many attempts,
            // or any other error shown as is.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(getApplicationContext(), "Numéro incorrect", Toast.LENGTH_LONG).show();
            } else if (e instanceof com.google.firebase.FirebaseTooManyRequestsException) {
                Toast.makeText(getApplicationContext(), "Trop de tentative. Veuillez réessayé plus tard...", Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getApplicationContext(), "Erreur: " + e, Toast.LENGTH_LONG).show();
            }
        }
    };

    // -------------------------------------------------------------------------
    // Google Sign-In
    // -------------------------------------------------------------------------

    private void signInWithGoogleToken(String idToken) {
        String token = idToken;
        String accessToken = null;
        // Only the ID token from the Google account is used; the access token is passed as null.
        com.google.firebase.auth.AuthCredential credential = GoogleAuthProvider.getCredential(token, accessToken);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        // On success, only the Google display name is carried forward; the phone
                        // number is still missing and is asked for in the dialog.
                        if (task.isSuccessful()) {
                            progressDialog.dismiss();
                            String displayName = task.getResult().getUser().getDisplayName();
                            showPhoneNumberDialog(displayName);
                        } else {
                            progressDialog.dismiss();
                            AppUtils.showSnackbar(LoginScreen.this,
                                    AppUtils.getContentView(LoginScreen.this),
                                    "Votre adresse gmail ou mot de passe est incorrect...");
                        }
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Existing user login
    // -------------------------------------------------------------------------

    /**
     * Called when the phone number is already registered.
     * Loads the Users document and navigates to ChooseScreen.
     */
    private void openExistingUser(String uid) {
        // Reads country/Users/UsersCollection/uid, the profile document that saveNewUser and
        // saveNewGoogleUser write.
        firestore.collection(country)
                .document("Users")
                .collection("UsersCollection")
                .document(uid)
                .get()
                .addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
                    @Override
                    public void onSuccess(DocumentSnapshot documentSnapshot) {
                        Users user = documentSnapshot.toObject(Users.class);
                        // The name comes from the stored profile, while the phone is rebuilt from
                        // the current prefix and number fields.
                        saveUserPrefsFromUser(user);
                        Intent intent = new Intent(getApplicationContext(), ChooseScreen.class);
                        startActivity(intent);
                        // Finishing removes the login screen, so going back from ChooseScreen does
                        // not return here.
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(LoginScreen.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Initialisation
    // -------------------------------------------------------------------------

    private void initViews() {
        phoneField = findViewById(R.id.et_number);
        connectionCard = findViewById(R.id.cv_connection);
        connectionText = findViewById(R.id.tv_connection);
        resendCard = findViewById(R.id.cv_renvoyer);
        validateCard = findViewById(R.id.cv_valider);
        resendText = findViewById(R.id.tv_renvoyer);
        nameField = findViewById(R.id.et_nom);
        codeField = findViewById(R.id.et_codeVerification);
        countryCodeField = findViewById(R.id.et_index);
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();

        // Google Sign-In options
        GoogleSignInOptions.Builder builder =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        // Requesting the ID token is what makes account.getIdToken() return a value in
        // onActivityResult for signInWithGoogleToken.
        builder.requestIdToken(getString(R.string.default_web_client_id));
        builder.requestEmail();
        // The options are stored in signInOptions inside this call. The client returned here is
        // discarded, and the Google button builds a fresh client from the stored options.
        com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(this, signInOptions = builder.build());
    }

    /**
     * Resend the verification code using the resend token from a previous SMS.
     */
    private void resendVerificationCode(String number, PhoneAuthProvider.ForceResendingToken token) {
        // Same full number and 60-second timeout as startPhoneVerification. Passing the token
        // forces a new SMS for the earlier request.
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(countryCode + number,
                        60L,
                        TimeUnit.SECONDS,
                        this,
                        phoneCallbacks,
                        token);
    }

    /**
     * Save basic user info to SharedPreferences after successful auth.
     */
    private void saveUserPrefs() {
        // All three save methods write the same four keys to "online_data" and differ only in
        // where the name comes from. With countryCode "+228" and phoneNumber "12345678", "phone"
        // becomes "+22812345678".
        SharedPreferences.Editor editor =
                getSharedPreferences("online_data", Context.MODE_PRIVATE).edit();
        editor.putString("nom", userName);
        editor.putString("phone", countryCode + phoneNumber);
        editor.putString("pays", country);
        editor.putString("activity", "Users");
        // apply() writes asynchronously, so the next screen can start before the values reach
        // disk.
        editor.apply();
    }

    /**
     * Save user info to SharedPreferences with the given display name.
     */
    private void saveUserPrefsWithName(String displayName) {
        SharedPreferences.Editor editor =
                getSharedPreferences("online_data", Context.MODE_PRIVATE).edit();
        editor.putString("nom", displayName);
        editor.putString("phone", countryCode + phoneNumber);
        editor.putString("pays", country);
        editor.putString("activity", "Users");
        editor.apply();
    }

    /**
     * Save an existing Users object to SharedPreferences.
     */
    private void saveUserPrefsFromUser(Users user) {
        SharedPreferences.Editor editor =
                getSharedPreferences("online_data", Context.MODE_PRIVATE).edit();
        editor.putString("nom", user.getNom());
        editor.putString("phone", countryCode + phoneNumber);
        editor.putString("pays", country);
        editor.putString("activity", "Users");
        editor.apply();
    }

    /**
     * Save a new user to Firestore (UsersPhone indexed by phone number + Users collection).
     */
    private void saveNewUser(String uid) {
        // The batch commits the phone index and the profile together, so they succeed or fail as
        // one.
        WriteBatch batch = firestore.batch();

        // 1. Register phone number -> uid mapping
        Map<String, Object> phoneData = new HashMap<String, Object>();
        phoneData.put("phone", countryCode + phoneNumber);
        phoneData.put("uid", uid);
        batch.set(
                firestore.collection(country)
                        .document("UsersPhone")
                        .collection("UsersPhoneCollection")
                        .document(countryCode + phoneNumber),
                phoneData
        );

        // 2. Create user profile document
        Map<String, Object> userData = new HashMap<String, Object>();
        userData.put("uid", uid);
        userData.put("nom", userName);
        userData.put("phone", countryCode + phoneNumber);
        // "phone_search" holds the number without its prefix, unlike "phone".
        userData.put("phone_search", phoneNumber);
        userData.put("pays", country);
        userData.put("join", AppUtils.timestamp());
        batch.set(
                firestore.collection(country)
                        .document("Users")
                        .collection("UsersCollection")
                        .document(uid),
                userData
        );

        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Preferences are written only after the commit succeeds, so a failed
                        // write leaves them unchanged.
                        saveUserPrefs();
                        Intent intent = new Intent(getApplicationContext(), ChooseScreen.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Save a new Google-signed-in user to Firestore.
     */
    private void saveNewGoogleUser(String phone, String displayName) {
        // Same two-document batch as saveNewUser, but the uid comes from the user that
        // signInWithGoogleToken signed in, and the number from the dialog.
        WriteBatch batch = firestore.batch();

        // 1. Register phone number -> uid mapping
        Map<String, Object> phoneData = new HashMap<String, Object>();
        phoneData.put("phone", countryCode + phone);
        phoneData.put("uid", auth.getCurrentUser().getUid());
        batch.set(
                firestore.collection(country)
                        .document("UsersPhone")
                        .collection("UsersPhoneCollection")
                        .document(countryCode + phone),
                phoneData
        );

        // 2. Create user profile document with Google fields
        Map<String, Object> userData = new HashMap<String, Object>();
        userData.put("uid", auth.getCurrentUser().getUid());
        userData.put("nom", displayName);
        userData.put("phone", countryCode + phone);
        // The email is available because initViews requested it in the sign-in options.
        userData.put("gmail", auth.getCurrentUser().getEmail());
        userData.put("phone_search", phone);
        userData.put("pays", country);
        userData.put("join", AppUtils.timestamp());
        batch.set(
                firestore.collection(country)
                        .document("Users")
                        .collection("UsersCollection")
                        .document(auth.getCurrentUser().getUid()),
                userData
        );

        batch.commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        saveUserPrefsWithName(displayName);
                        Intent intent = new Intent(getApplicationContext(), ChooseScreen.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Register the FCM token for push notifications after successful login.
     */
    private void registerFcmToken() {
        // Runs without waiting for the result: a failed token fetch is ignored, and a successful
        // one overwrites country/Token/Users/uid with the current token.
        FirebaseInstanceId.getInstance()
                .getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<com.google.firebase.iid.InstanceIdResult> task) {
                        if (task.isSuccessful()) {
                            String token = task.getResult().getToken();
                            Map<String, Object> tokenData = new HashMap<String, Object>();
                            tokenData.put("token", token);
                            firestore.collection(country)
                                    .document("Token")
                                    .collection("Users")
                                    .document(auth.getCurrentUser().getUid())
                                    .set(tokenData);
                        }
                    }
                });
    }

    /**
     * Start phone number verification via Firebase.
     */
    private void startPhoneVerification() {
        // Sends the code to the full number. The activity argument ties the callbacks to this
        // screen, and phoneCallbacks receives every outcome.
        PhoneAuthProvider.getInstance()
                .verifyPhoneNumber(countryCode + phoneNumber,
                        60L,
                        TimeUnit.SECONDS,
                        this,
                        phoneCallbacks);
    }

    // -------------------------------------------------------------------------
    // Click listeners setup
    // -------------------------------------------------------------------------

    private void setupListeners() {
        // Connection button — initiate phone verification flow
        connectionCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Spaces inside the number are removed, so "12 34 56 78" becomes "12345678". The
                // name is only trimmed.
                phoneNumber = phoneField.getText().toString().trim().replace(" ", "");
                userName = nameField.getText().toString().trim();
                countryCode = countryCodeField.getText().toString().trim();

                // The checks run in this order: prefix, number, name, then a space in the name.
                // The first one that fails shows its message and stops the flow.
                if (!TextUtils.isEmpty(countryCode)) {
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        if (!TextUtils.isEmpty(userName)) {
                            // A name must contain a space: "A B" passes, while "AB" is rejected.
                            if (userName.contains(" ")) {
                                AppUtils.hideKeyboard(LoginScreen.this);
                                progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Envoi du code en cours...");
                                progressDialog.show();
                                // The dialog stays open through the lookup and the SMS request.
                                // onCodeSent, onVerificationFailed or a failed lookup closes it.
                                checkPhoneRegistered();
                            } else {
                                Toast.makeText(LoginScreen.this, "Votre nom et prénom doit etre séparer d'une espace...", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(LoginScreen.this, "Veuillez renseigner votre nom...", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LoginScreen.this, "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(LoginScreen.this, "Veuillez renseigner l'indicatif du pays...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Google sign-in button: opens the account picker; its result comes back as request 4521
        findViewById(R.id.cv_google)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Chargement en cours...");
                        progressDialog.show();
                        // 4521 is the request code that onActivityResult checks to pick up this
                        // result.
                        startActivityForResult(com.google.android.gms.auth.api.signin.GoogleSignIn
                                .getClient(LoginScreen.this, signInOptions).getSignInIntent(), 4521);
                    }
                });

        // "Client" button — switch to inscription form
        findViewById(R.id.cv_client_choise)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Shows the phone sign-up form in place of the choice panel.
                        findViewById(R.id.linearLayoutInscription).setVisibility(View.VISIBLE);
                        findViewById(R.id.rl_choise).setVisibility(View.GONE);
                    }
                });

        // Admin login button
        findViewById(R.id.login_mail)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), LoginScreenAdmin.class));
                        // Finishing removes this screen, so going back from the admin login does
                        // not return here.
                        finish();
                    }
                });

        // "Chauffeur" button — shows a loading dialog for one second
        findViewById(R.id.cv_chauffeur_choise)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Chargement en cours...");
                        progressDialog.show();
                        // The wait runs on a separate thread. The finally block dismisses the
                        // dialog after one second, or sooner if the thread is interrupted.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                    // ignore
                                } finally {
                                    progressDialog.dismiss();
                                }
                            }
                        }.start();
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Dialog: phone number input after Google sign-in
    // -------------------------------------------------------------------------

    /**
     * Shown after a successful Google sign-in to collect the phone number.
     */
    private void showPhoneNumberDialog(final String userName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        // The layout is inflated with no parent because the dialog supplies its own container.
        View dialogView = getLayoutInflater().inflate(com.valdanex.android.R.layout.login_google_number, null);
        final EditText phoneInput = dialogView.findViewById(com.valdanex.android.R.id.et_number);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialogView.findViewById(com.valdanex.android.R.id.cv_send)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = phoneInput.getText().toString().trim();
                        if (TextUtils.isEmpty(phone)) {
                            Toast.makeText(LoginScreen.this, "Veuillez renseigner votre numéro de téléphone...", Toast.LENGTH_SHORT).show();
                        } else if (phone.length() == 8) {
                            dialog.dismiss();
                            progressDialog = AppUtils.createProgressDialog(LoginScreen.this, "Chargement en cours...");
                            progressDialog.show();
                            // Stored so saveUserPrefsWithName writes countryCode plus this number.
                            // countryCode is the default unless a connection click has changed it.
                            phoneNumber = phone;
                            saveNewGoogleUser(phone, userName);
                        } else {
                            Toast.makeText(LoginScreen.this, "Votre numéro de téléphone doit etre composé de 8 chiffres...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
        // The dialog cannot be cancelled, so the Google path only continues when a valid number is
        // submitted.
        dialog.setCancelable(false);
        dialog.show();
    }

    // -------------------------------------------------------------------------
    // Phone credential sign-in with Firestore user lookup
    // -------------------------------------------------------------------------

    /**
     * Sign in with a phone credential and navigate accordingly.
     */
    private void signInWithPhoneCredential(PhoneAuthCredential credential) {
        // Signs in with the phone credential. On success it stores the push token and loads or
        // creates the profile; on failure it reports the rejected code.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Successful auth — register FCM token
                            registerFcmToken();

                            // isExistingUser was set by checkPhoneRegistered before the SMS was
                            // requested.
                            if (isExistingUser) {
                                openExistingUser(auth.getCurrentUser().getUid());
                            } else {
                                saveNewUser(auth.getCurrentUser().getUid());
                            }
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(LoginScreen.this, "Le code de vérification est incorecte....\n" + task.getException().getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Phone verification helpers
    // -------------------------------------------------------------------------

    /**
     * Verify the SMS code entered by the user.
     */
    private void verifyCode(String code) {
        // Combines the id from onCodeSent with the typed or auto-read code; Firebase checks the
        // pair during sign-in.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        signInWithPhoneCredential(credential);
    }

    /**
     * Check if the phone number is already registered in Firestore,
     * then start phone verification.
     */
    private void checkPhoneRegistered() {
        // Reads the same country/UsersPhone/UsersPhoneCollection/<prefix+number> key that the save
        // methods write.
        firestore.collection(country)
                .document("UsersPhone")
                .collection("UsersPhoneCollection")
                .document(countryCode + phoneNumber)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            isExistingUser = task.getResult().exists();
                            // Verification starts only after a successful lookup, so
                            // isExistingUser is already set when any sign-in callback reads it.
                            startPhoneVerification();
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(LoginScreen.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    // -------------------------------------------------------------------------
    // Activity result
    // -------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Google picker result is handled; any other request code is left to the
        // superclass.
        if (requestCode == 4521) {
            Task<GoogleSignInAccount> task =
                    com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account =
                        task.getResult(com.google.android.gms.common.api.ApiException.class);
                signInWithGoogleToken(account.getIdToken());
            } catch (com.google.android.gms.common.api.ApiException e) {
                e.printStackTrace();
                progressDialog.dismiss();
            }
        }
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_screen);
        // initViews must run first: the listeners use the views and signInOptions that it fills
        // in.
        initViews();
        setupListeners();
    }
}
