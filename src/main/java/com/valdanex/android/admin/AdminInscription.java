/*
 * Lists barber sign-up requests whose coiffeurValidate is Pending or Reject, newest first, and
 * lets an admin accept or reject each one. Tapping a row opens an options dialog, held in
 * optionsDialog. From there the admin can accept through AcceptClickListener and
 * ConfirmAcceptListener, reject through a dialog that asks for a reason, or open a detail sheet.
 * Both decisions show loadingDialog and then call notifyDecision, which writes every change in one
 * batch. On success the screen restarts itself, so the decided request leaves the list.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.R;
import com.valdanex.android.holder.ImageTextHolder;
import com.valdanex.android.model.Barber;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.WriteBatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdminInscription extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ShimmerFrameLayout shimmerLayout;
    private int loadState = 0;
    private FirebaseFirestore db;
    /**
     * Assigned just before notifyDecision by the reject send button or by ConfirmAcceptListener,
     * and dismissed by the batch completion callback whether the commit succeeds or fails.
     */
    AlertDialog loadingDialog;
    /**
     * Holds the dialog last built by showPendingOptions. Its buttons and AcceptClickListener
     * dismiss this field, so it is assigned before any of them can be tapped.
     */
    AlertDialog optionsDialog;

    /**
     * Pages the BarberCollection under the collection named by the current user's pays value, and
     * attaches the adapter to the recycler.
     */
    private void loadBarbers() {
        // Once a request is accepted its status becomes Validate, so it no longer matches this
        // filter.
        Query baseQuery = db.collection(CurrentSession.currentUser.getPays())
                .document("Barber")
                .collection("BarberCollection")
                .whereIn("coiffeurValidate", Arrays.asList("Pending", "Reject"))
                .orderBy("timestamp", Query.Direction.DESCENDING);

        // Both the first load and each later page ask for about 20 documents, so 45 requests
        // arrive as pages of 20, 20 and 5.
        PagedList.Config.Builder default_config = new PagedList.Config.Builder();
        default_config.setInitialLoadSizeHint(20);
        default_config.setPageSize(20);
        PagedList.Config mPagingConfig = default_config.build();
        FirestorePagingOptions.Builder config = new FirestorePagingOptions.Builder<Barber>();
        config.setQuery(baseQuery, mPagingConfig, Barber.class);
        FirestorePagingOptions<Barber> mOptions = config.build();

        FirestorePagingAdapter<Barber, ImageTextHolder> pagingAdapter = new FirestorePagingAdapter<Barber, ImageTextHolder>(mOptions) {

            @Override
            protected void onError(Exception exception) {
                super.onError(exception);
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadingStateChanged(com.firebase.ui.firestore.paging.LoadingState state) {
                // LOADED stops and hides the shimmer. FINISHED hides it only when getItemCount()
                // is 0, so an empty result does not keep the placeholder.
                switch (state) {
                    case LOADED: {
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                    }
                    break;
                    case ERROR:
                        Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                        break;
                    case FINISHED:
                        if (getItemCount() == 0)
                            shimmerLayout.setVisibility(View.GONE);
                        break;
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        if (loadState != 1)
                            loadState = 1;
                }

            }

            @Override
            public ImageTextHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflates against the parent to get its layout params, but with attach set to
                // false, because RecyclerView adds the row itself.
                View view = LayoutInflater.from(AdminInscription.this).inflate(R.layout.ligne_barber_admin, parent, false);
                return new ImageTextHolder(view);
            }

            @Override
            protected void onBindViewHolder(ImageTextHolder holder, int position, Barber barber) {
                // Both branches set an image, so a recycled holder never keeps the previous
                // barber's picture. A null thumbnail falls back to a bundled drawable.
                if (barber.getThumb() != null) {
                    Glide.with(getApplicationContext())
                            .load(barber.getThumb())
                            .into(holder.imageView);
                } else {
                    Glide.with(getApplicationContext())
                            .load(R.drawable.school_director_80px)
                            .into(holder.imageView);
                }
                holder.text1View.setText(barber.getCoiffeur());
                holder.text2View.setText(barber.getCoiffeurType());
                // Each bind installs a fresh listener that captures this row's barber, so a
                // recycled holder opens the options for the barber it now shows.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPendingOptions(barber);
                    }
                });
            }
        };

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(pagingAdapter);
        pagingAdapter.startListening();
    }


    /**
     * The shimmer starts at once and runs until the adapter reports LOADED or an empty FINISHED.
     */
    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_produit);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();
        db = FirebaseFirestore.getInstance();
    }


    /**
     * Order matters here. The session load runs before loadBarbers, which reads
     * CurrentSession.currentUser, and bindViews must set recyclerView, shimmerLayout and db before
     * loadBarbers uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_inscription);
        AppUtils.loadUserSession(this);
        bindViews();
        setupBackButton();
        loadBarbers();
    }


    /**
     * Shows a read-only bottom sheet with the request's fields, and expands it through
     * AppUtils.expandSheet once it is displayed.
     */
    private void showBarberDetails(Barber barber) {
        com.google.android.material.bottomsheet.BottomSheetDialog dialog = new com.google.android.material.bottomsheet.BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.setContentView(R.layout.sheet_inscription_detail);

        TextView info1 = dialog.findViewById(R.id.tv_info1);
        TextView info2 = dialog.findViewById(R.id.tv_info2);

        // A blank line separates each labelled field. Any null field prints as the text null
        // through string concatenation.
        info1.setText("Type: " + barber.getCoiffeurType() + "\n\nNom: " + barber.getCoiffeur() + "\n\nVille: " +
                barber.getVille() + "\n\nQuartier: " + barber.getQuartier() + "\n\nPaiement: " + barber.getPaiement());

        // getSyndicat is a Boolean, so the null check comes first. Null or false shows Non, and
        // true shows getSyndicatNom.
        String s = barber.getSyndicat() != null && barber.getSyndicat() ? barber.getSyndicatNom() : "Non";
        info2.setText(s);

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                com.google.android.material.bottomsheet.BottomSheetDialog d = (com.google.android.material.bottomsheet.BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(AdminInscription.this, d);
            }
        });

        dialog.show();
    }


    /**
     * A null accept is treated as false. message appears only in the refusal text, and the accept
     * path passes null for it. The caller must have shown loadingDialog, because the completion
     * callback dismisses it in both outcomes.
     */
    final void notifyDecision(Barber barber, Boolean accept, String message) {

        WriteBatch batch = db.batch();

        // document() with no argument assigns a new random id. Reading that id lets the
        // notification store it as its own id field.
        DocumentReference docRef = db.collection(CurrentSession.currentUser.getPays()).document("Notification").collection(barber.getUid()).document("Notification").collection("Collection").document();
        String uid = docRef.getId();
        Map<String, Object> notify_map = new HashMap<>();
        notify_map.put("id", uid);
        notify_map.put("read", false);
        notify_map.put("uid", barber.getUid());
        notify_map.put("date", AppUtils.currentDate());
        notify_map.put("heure", AppUtils.currentTime());
        notify_map.put("timestamp", FieldValue.serverTimestamp());

        // For example, accept true gives the validated text. False or null gives the refusal text
        // with the admin's reason inserted after the colon.
        notify_map.put("message", accept != null && accept
                ? "Votre demande de création d'espace coiffeur " + barber.getCoiffeur() + " a été validée." +
                " Veuillez accédez au menu compte pour voir les option de sa gestion.\nMerci" :
                "Votre demande de création d'espace coiffeur " + barber.getCoiffeur() + " a été refusée. Veuillez pour " +
                        "des raison suivante: " + message + "\nMerci");


        DocumentReference barberRef = db.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection").document(barber.getUid());
        DocumentReference userRef = db.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection").document(barber.getUid());
        // Rebuilds the same path as docRef using its id, so notifyRef points at that same new
        // document.
        DocumentReference notifyRef = db.collection(CurrentSession.currentUser.getPays()).document("Notification").collection(barber.getUid()).document("Notification").collection("Collection").document(uid);

        Map<String, Object> map = new HashMap<>();
        // Accept writes only coiffeurValidate=Validate. Reject writes Reject and also nulls
        // coiffeur and coiffeurType.
        map.put("coiffeurValidate", accept != null && accept ? "Validate" : "Reject");

        if (accept == null || !accept) {
            map.put("coiffeur", null);
            map.put("coiffeurType", null);
        }

        // a rejected request removes the barber entry entirely
        if (accept != null && accept) {
            // On accept, the barber document keeps its data and only its status changes.
            batch.set(notifyRef, notify_map);
            batch.update(barberRef, map);
        } else {
            batch.set(notifyRef, notify_map);
            batch.delete(barberRef);
        }

        // The user document gets the same map in both cases. Because update fails on a missing
        // document, a missing user entry makes the whole atomic batch fail.
        batch.update(userRef, map);

        // On success a fresh copy of this activity is started and this one finishes, which reloads
        // the paged list without the decided request. On failure the dialog closes and the list
        // stays as it was, so the admin can try again.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

                if (task.isSuccessful()) {
                    loadingDialog.dismiss();
                    Toast.makeText(AdminInscription.this, "Opération réussi", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getApplicationContext(), AdminInscription.class));
                    finish();
                } else {
                    loadingDialog.dismiss();
                    Toast.makeText(AdminInscription.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Asks for a refusal reason in a dialog that only the back icon or a successful send closes.
     * The reason is trimmed first, so a blank or spaces-only entry gets a toast and the dialog
     * stays open.
     */
    private void showRejectDialog(final Barber barber) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_message_client, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();


        final EditText messageField = dialogView.findViewById(R.id.et_message);


        dialogView.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialogView.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = messageField.getText().toString().trim();
                if (TextUtils.isEmpty(message)) {
                    Toast.makeText(AdminInscription.this, "Taper le message...", Toast.LENGTH_SHORT).show();
                } else {
                    dialog.dismiss();

                    loadingDialog = AppUtils.createProgressDialog(AdminInscription.this, "Chargement en cours...");
                    loadingDialog.show();

                    // Passing false selects the refusal text, the Reject status and the deletion
                    // of the barber document.
                    notifyDecision(barber, false, message);
                }
            }
        });


    }

    /**
     * Stores the dialog in optionsDialog before wiring the buttons, because every button,
     * including the accept listener in another class, dismisses that field.
     */
    private void showPendingOptions(final Barber barber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminInscription.this);
        View view = LayoutInflater.from(AdminInscription.this).inflate(R.layout.dialog_coiffeur_pending_option, null);
        TextView tv_text = view.findViewById(R.id.tv_text);
        builder.setView(view);
        optionsDialog = builder.create();
        tv_text.setText(barber.getCoiffeur());

        view.findViewById(R.id.cv_accept).setOnClickListener(new AcceptClickListener(this, barber));
        view.findViewById(R.id.cv_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                showRejectDialog(barber);
            }
        });
        view.findViewById(R.id.cv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
                showBarberDetails(barber);
            }
        });
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsDialog.dismiss();
            }
        });
        optionsDialog.setCanceledOnTouchOutside(false);
        // A transparent window, so only the inflated layout's own background shows.
        optionsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionsDialog.show();
    }

}
