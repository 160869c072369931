/*
 * Shows a pulsing waiting screen while a hairdresser registration request awaits an administration
 * decision. A Firestore snapshot listener watches the signed-in user's document and reads its
 * coiffeurValidate field on every change. Null or "Pending" leaves the screen unchanged, "Reject"
 * rewrites the two texts, and "Validate" stores the user type in preferences and moves to
 * MainMenuCoiffeur. The cancel option asks for confirmation, then clears coiffeurValidate on the
 * server; on success it signs out, clears preferences and the session, and returns to
 * SplashScreen. The listener registration is removed in onDestroy.
 */
package com.valdanex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.valdanex.android.model.Users;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;

import pl.bclogic.pulsator4droid.library.PulsatorLayout;

public class MainCoiffeurPending extends AppCompatActivity {

    private PulsatorLayout pulsator;
    private TextView textTitle, textMessage;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    /**
     * Replaced by a freshly decoded Users object on every snapshot event, so it always reflects
     * the latest server state.
     */
    private Users user;
    /**
     * Created anew on each confirmed cancellation and dismissed from the update's completion
     * callback.
     */
    private AlertDialog progressDialog;
    /**
     * Kept so onDestroy can detach the listener; otherwise snapshot callbacks would keep arriving
     * after the activity is gone.
     */
    private ListenerRegistration userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_coiffeur_pending);

        // The session must be loaded before listenToUserStatus, because the document path starts
        // with CurrentSession.currentUser.getPays().
        AppUtils.loadUserSession(this);
        // initViews must run before listenToUserStatus, because it assigns the auth and firestore
        // fields that the listener setup dereferences.
        initViews();
        listenToUserStatus();
        setupClickListeners();
    }

    private void initViews() {
        textTitle = findViewById(R.id.tv_text1);
        textMessage = findViewById(R.id.tv_text2);

        pulsator = findViewById(R.id.pulsator);
        pulsator.setInterpolator(2);
        pulsator.setColor(getResources().getColor(R.color.myWhite));

        pulsator.start();

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    private void listenToUserStatus() {
        // Document path is {country}/Users/UsersCollection/{uid}, which requires a signed-in
        // Firebase user and a loaded session.
        userListener = firestore.collection(CurrentSession.currentUser.getPays())
                .document("Users")
                .collection("UsersCollection")
                .document(auth.getCurrentUser().getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(DocumentSnapshot value, FirebaseFirestoreException error) {
                        // On a listener error only a toast appears, and user keeps whatever value
                        // the previous event produced.
                        if (error != null) {
                            Toast.makeText(getApplicationContext(), "ErreurSnap: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        user = value.toObject(Users.class);

                        // Still waiting for the administration's decision
                        if (user.getCoiffeurValidate() == null || user.getCoiffeurValidate().equals("Pending")) {
                            return;
                        }

                        // After a rejection the listener stays attached, so a later switch to
                        // "Validate" on the server still navigates to the menu.
                        if (user.getCoiffeurValidate().equals("Reject")) {
                            textTitle.setText("Compte rejeté");
                            textMessage.setText("Votre demande d'inscription coiffeur a été rejeté  par l'administration");
                        } else if (user.getCoiffeurValidate().equals("Validate")) {
                            // Preferences are written before the menu activity starts.
                            saveUserPrefs();
                            startActivity(new Intent(getApplicationContext(), MainMenuCoiffeur.class));
                            // Finishing triggers onDestroy, which removes this snapshot listener.
                            finish();
                        }
                    }
                });
    }

    /**
     * Writes "Coiffeur" under both the "activity" and "userType" keys of the "online_data" file;
     * apply() saves asynchronously. The same file is cleared when the request is cancelled.
     */
    private void saveUserPrefs() {
        SharedPreferences prefs = getSharedPreferences("online_data", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("activity", "Coiffeur");
        editor.putString("userType", "Coiffeur");
        editor.apply();
    }

    private void setupClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The "Non" button has a null listener, so it only closes the dialog; only "Oui" shows the
        // progress dialog and starts the cancellation.
        findViewById(R.id.cv_option1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainCoiffeurPending.this);
                alertDialogBuilder.setTitle("Confirmation");
                alertDialogBuilder.setMessage("Etes vous sur de vouloir annuler votre demande ?");
                alertDialogBuilder.setNegativeButton("Non", null);
                alertDialogBuilder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        progressDialog = AppUtils.createProgressDialog(MainCoiffeurPending.this, "Chargement en cours...");
                        progressDialog.show();
                        cancelRequest();
                    }
                });
                alertDialogBuilder.show();
            }
        });

        findViewById(R.id.cv_option2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }

    /**
     * Sets coiffeurValidate to null on the user's document. The snapshot listener then sees null
     * and returns early, so the screen stays as it is until the success dialog is acknowledged.
     */
    private void cancelRequest() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("coiffeurValidate", null);

        firestore.collection(CurrentSession.currentUser.getPays())
                .document("Users")
                .collection("UsersCollection")
                .document(auth.getCurrentUser().getUid())
                .update(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // Nothing is torn down until the user taps the message button. The
                            // order then is sign-out, clearing preferences, clearing the in-memory
                            // session, and relaunching the splash screen.
                            AppUtils.showMessage(MainCoiffeurPending.this, "Confirmation", "Votre demande a bien été annulé...", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    auth.signOut();
                                    SharedPreferences offline = getSharedPreferences("online_data", MODE_PRIVATE);
                                    offline.edit().clear().apply();
                                    CurrentSession.currentUser = null;

                                    AppUtils.launch(MainCoiffeurPending.this, SplashScreen.class);
                                    finish();
                                }
                            });
                        } else {
                            progressDialog.dismiss();
                            // On failure the exception message is shown and the screen stays open,
                            // so the cancellation can be retried.
                            AppUtils.showMessage(MainCoiffeurPending.this, "Erreur", task.getException().getMessage(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the snapshot listener so no callback touches this activity's views after
        // destruction.
        if (userListener != null) {
            userListener.remove();
        }
    }
}
