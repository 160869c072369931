/*
 * Shows the signed-in user's orders as a paged Firestore list and lets the user act on each one.
 * onCreate calls initViews first, because loadCommandes uses the Firestore and auth handles it
 * sets. The list adapter fills rows through bindCommandeRow, and a row tap opens
 * showCommandeActions. From there the user can see details, open a map, cancel through
 * CancelClickListener and CancelConfirmListener into cancelCommande, or rate a finished order
 * through showReviewDialog and submitReview. The fields loadingDialog, starViews and rating carry
 * state between those dialogs and their Firestore callbacks.
 */
package com.valdanex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.holder.CommandeHolder;
import com.valdanex.android.model.Commande;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.WriteBatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainCommande extends AppCompatActivity {

    /**
     * Package-visible so CancelConfirmListener can set it. Each path that starts a Firestore write
     * creates and shows it first, and the write's callbacks dismiss it.
     */
    AlertDialog loadingDialog;
    private RecyclerView recyclerView;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Set to 1 on the first loading event the adapter reports; later loading events then return
     * early. It is not reset anywhere in this class.
     */
    private int loadingState = 0;
    /**
     * The five star images of the open review dialog, in order star1 to star5. setStarRating
     * indexes them 0 to 4.
     */
    private ArrayList<ImageView> starViews;
    /**
     * Selected rating from 1 to 5, or null while no star has been tapped in the current review
     * dialog. submitReview writes it to both the vote and the order.
     */
    private Integer rating;
    /**
     * When imageUrl is non-null, submitReview stores both values on the vote.
     */
    private String imageUrl, thumbUrl;

    /**
     * Greys all five stars, then tints the first y with the primary colour and records y as
     * rating. For example, tapping star 5 and then star 3 leaves exactly stars 1 to 3 highlighted.
     * y must be between 0 and 5, and starViews must already hold five views.
     */
    private void setStarRating(int y) {
        for (int i = 0; i < 5; i++) {
            starViews.get(i).setColorFilter(ContextCompat.getColor(this, R.color.whiteLow2));
        }

        for (int i = 0; i < y; i++) {
            starViews.get(i).setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }

        rating = y;
    }

    /**
     * Queries the current user's orders under the country collection from CurrentSession, newest
     * timestamp first, and attaches a new paging adapter to the list. auth.getCurrentUser() must
     * be non-null, which onCreate checks before calling this.
     */
    private void loadCommandes() {
        Query query = firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("Commande")
                .collection("CommandeCollection")
                .whereEqualTo("uid", auth.getCurrentUser().getUid())
                .orderBy("timestamp", Query.Direction.DESCENDING);

        // Pages of 10 documents. A prefetch distance of 1 loads the next page when reading comes
        // within one item of the end of the loaded data.
        PagedList.Config config = new PagedList.Config.Builder()
                .setEnablePlaceholders(true)
                .setPrefetchDistance(1)
                .setPageSize(10)
                .build();

        FirestorePagingOptions<Commande> options = new FirestorePagingOptions.Builder<Commande>()
                .setLifecycleOwner(this)
                .setQuery(query, config, Commande.class)
                .build();

        FirestorePagingAdapter<Commande, CommandeHolder> adapter = new FirestorePagingAdapter<Commande, CommandeHolder>(options) {

            @Override
            protected void onError(Exception e) {
                super.onError(e);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                // Only the first loading event sets the flag. LOADED hides and stops the shimmer
                // placeholder. FINISHED shows the empty-state layout only when no item was loaded.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        if(loadingState == 1) return;

                        loadingState = 1;
                        break;

                    case LOADED:
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        break;

                    case ERROR:
                        Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                        break;

                    case FINISHED:
                        // A zero count at FINISHED means the query matched no orders, so the
                        // shimmer is hidden here as well as in LOADED.
                        if(getItemCount() == 0) {
                            shimmerLayout.setVisibility(View.GONE);
                            findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.llay_empty).setVisibility(View.GONE);
                        }

                        break;
                }
            }

            @Override
            protected void onBindViewHolder(CommandeHolder holder, int position, Commande commande) {
                bindCommandeRow(holder, commande);
                // Hiding the empty-state layout on every bind keeps it hidden once any row is
                // shown, even if it was made visible earlier.
                findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @Override
            public CommandeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);
                return new CommandeHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * Fills one row from an order: the code with an AC- prefix (code 1024 shows as AC-1024),
     * price, service, departure name, booking date and a status badge. It then sets the stylist
     * thumbnail and the tap handler.
     */
    private void bindCommandeRow(CommandeHolder holder, final Commande commande) {
        holder.codeView.setText("AC-" + commande.getCode());
        // The price is narrowed with intValue() and then boxed as a Long for AppUtils.formatPrice.
        holder.prixView.setText(AppUtils.formatPrice(Long.valueOf(commande.getPrix().intValue())));
        holder.nomView.setText(commande.getService());
        holder.quantiteView.setText(commande.getDepartNom());
        holder.vendeurView.setVisibility(View.GONE); // inutiliser

        // Without a departure date, the row shows the undefined-booking text and
        // AppUtils.formatDate is not called.
        if (commande.getDepartDate() != null)
            holder.dateView.setText("Reservation " + AppUtils.formatDate(commande.getDepartDate()) + " - " + commande.getDepartTime());
        else
            holder.dateView.setText("Reservation indéfinie");

        // The checks run in order. A true success wins even when a stylist is also set; a set
        // stylist comes next. Anything else, including a null success, shows the in-progress
        // state.
        if (commande.getSuccess() != null && commande.getSuccess() == true) {
            holder.etatView.setBackgroundColor(getResources().getColor(R.color.myGreen));
            holder.etatView.setTextColor(getResources().getColor(R.color.myWhite));
            holder.etatView.setText("Prestation terminée");
        } else if (commande.getCoiffeur() != null) {
            holder.etatView.setBackgroundColor(getResources().getColor(R.color.whiteLow2));
            holder.etatView.setTextColor(getResources().getColor(R.color.myWhite));
            holder.etatView.setText("Coiffeur attrubué");
        } else {
            holder.etatView.setBackgroundColor(getResources().getColor(R.color.myWhite));
            holder.etatView.setTextColor(getResources().getColor(R.color.custumGrey));
            holder.etatView.setText("Traitement en cours");
        }

        (commande.getCoiffeurThumb() == null ?
                Glide.with(this)
                        .load(R.drawable.menu_icon3) :
                Glide.with(this)
                        .load(commande.getCoiffeurThumb())
        )
                .into(holder.imageView);

        // Each bind replaces this listener, so a tap always opens the actions for the order last
        // bound to the holder.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCommandeActions(commande);
            }
        });
    }

    /**
     * Deletes the order document only. loadingDialog must already be showing, because both
     * callbacks dismiss it.
     */
    final void cancelCommande(final Commande commande) {
        // The batch holds a single delete of the order document, which is the document with the
        // order's id in CommandeCollection under the country collection. commit() runs it as one
        // write.
        WriteBatch batch = firestore.batch();

        batch.delete(firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("Commande")
                .collection("CommandeCollection")
                .document(commande.getId())
        );

        batch
                .commit()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        loadingDialog.dismiss();

                        // If MainMenu.instance is non-null, it is finished before a new MainMenu is
                        // started with openMenu set to "Commande".
                        if (MainMenu.instance != null)
                            MainMenu.instance.finish();

                        Intent intent = new Intent(getApplicationContext(), MainMenu.class);
                        intent.putExtra("openMenu", "Commande");
                        startActivity(intent);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // On failure the activity stays open and the error message is shown in a
                        // toast.
                        loadingDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Builds the per-order actions dialog from sheet_main_course_detail; tapping outside does not
     * close it. Every action except cancel dismisses it before moving on.
     */
    private void showCommandeActions(final Commande commande) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.sheet_main_course_detail, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        ImageView imageView = view.findViewById(R.id.iv_image);

        // A finished order can be rated; one not finished yet can be cancelled.
        if (commande.getSuccess() != null && commande.getSuccess() == true) {
            view.findViewById(R.id.llay_note).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cv_annuler).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.llay_note).setVisibility(View.GONE);
        }

        // The order thumbnail is loaded as a Bitmap into a custom target. This lets it be blurred
        // with AppUtils.blurBitmap before it is placed in the header image.
        RequestBuilder<Bitmap> request = Glide.with(this).asBitmap();
        request.load(commande.getThumb());
        request.into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap t, Transition<? super Bitmap> transition) {
                Bitmap transImg = AppUtils.blurBitmap(MainCommande.this, t, 6);
                imageView.setImageBitmap(transImg);
            }
        });

        view.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.cv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showDetailSheet(commande);
            }
        });

        view.findViewById(R.id.llay_localisation1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The maps search URL carries the departure coordinates as latitude,longitude, so
                // 12.5 and -3.25 give query=12.5,-3.25. ACTION_VIEW lets the system choose an app
                // to open it.
                String uri = "https://www.google.com/maps/search/?api=1&query=" +
                        commande.getDepart_latitude() + "," + commande.getDepart_longitude();
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(uri));
                startActivity(intent);
            }
        });

        // Cancel opens its confirmation on top of this dialog without dismissing it.
        view.findViewById(R.id.cv_annuler).setOnClickListener(new CancelClickListener(this, commande));

        view.findViewById(R.id.llay_note).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showReviewDialog(commande);
            }
        });

        dialog.show();
    }

    /**
     * Shows the review form for a finished order. Send goes ahead only when a star is chosen and
     * the trimmed message is not empty, checked in that order.
     */
    private void showReviewDialog(final Commande commande) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_avis_create, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        final ImageView imageView = view.findViewById(R.id.inputImage);
        final ImageView star1 = view.findViewById(R.id.star1);
        final ImageView star2 = view.findViewById(R.id.star2);
        final ImageView star3 = view.findViewById(R.id.star3);
        final ImageView star4 = view.findViewById(R.id.star4);
        final ImageView star5 = view.findViewById(R.id.star5);
        final EditText text = view.findViewById(R.id.et_message);

        // starViews is rebuilt for each dialog, so setStarRating tints the stars of the dialog
        // that is open now.
        starViews = new ArrayList<>();
        // Each dialog starts without a rating, so a star from an earlier dialog is not sent.
        rating = null;
        // Adding star1 to star5 in order makes index i stand for a rating of i+1 in setStarRating.
        starViews.add(star1);
        starViews.add(star2);
        starViews.add(star3);
        starViews.add(star4);
        starViews.add(star5);

        view.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String message = text.getText().toString().trim();

                if (rating == null) {
                    Toast.makeText(getApplicationContext(), "Veuillez sélectionner la note...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(message)) {
                    Toast.makeText(getApplicationContext(), "Veuillez taper le commentaire...", Toast.LENGTH_SHORT).show();
                } else {
                    // loadingDialog is created and shown before submitReview because that method's
                    // completion callback dismisses it.
                    dialog.dismiss();
                    loadingDialog = AppUtils.createProgressDialog(MainCommande.this, "Enrégistrement en cours...");
                    loadingDialog.show();
                    submitReview(commande, message);
                }
            }
        });

        // Each star sets the rating to its own position, from 1 to 5.
        star1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarRating( 1);
            }
        });

        star2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarRating( 2);
            }
        });

        star3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarRating(3);
            }
        });

        star4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarRating( 4);
            }
        });

        star5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setStarRating( 5);
            }
        });
    }

    /**
     * Writes the review as one batch of three writes, all keyed by the order id: a vote under
     * VoteService, an update of the order under Commande, and a sale record under SaleService.
     * commit applies them together or not at all.
     */
    private void submitReview(Commande commande, String message) {
        WriteBatch batch = firestore.batch();

        HashMap<String, Object> voteMap = new HashMap<>();
        voteMap.put("nom", CurrentSession.currentUser.getNom());
        voteMap.put("uid", auth.getCurrentUser().getUid());
        voteMap.put("star", rating);
        voteMap.put("coiffeur", commande.getCoiffeur());
        // The vote and the sale both take the first entry of getCoiffeurUid(), so that list must
        // hold at least one element.
        voteMap.put("coiffeurUid", commande.getCoiffeurUid().get(0));
        voteMap.put("service", commande.getService());
        voteMap.put("message", message);
        voteMap.put("date", AppUtils.currentDate());
        // Firestore fills FieldValue.serverTimestamp() with the server time on write, while date
        // comes from AppUtils.currentDate() on the device.
        voteMap.put("timestamp", FieldValue.serverTimestamp());

        // Without an imageUrl, the vote gets an explicit null thumb and no image field.
        if (imageUrl != null) {
            voteMap.put("image", imageUrl);
            voteMap.put("thumb", thumbUrl);
        } else {
            voteMap.put("thumb", null);
        }

        // set() on the order id replaces any earlier vote for the same order instead of adding a
        // second one.
        batch.set(
                firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("VoteService")
                        .collection("VoteServiceCollection")
                        .document(commande.getId()),
                voteMap
        );

        // Commande Update

        Map<String, Object> objetUpdate = new HashMap<>();
        objetUpdate.put("order", true);
        objetUpdate.put("star", rating);
        objetUpdate.put("avis", message);
        objetUpdate.put("NoteDate", AppUtils.currentDate());
        objetUpdate.put("NoteTimestamp", FieldValue.serverTimestamp());

        // update() fails the whole batch if the order document no longer exists, unlike the two
        // set() calls.
        batch.update(
                firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("Commande")
                        .collection("CommandeCollection")
                        .document(commande.getId()),
                objetUpdate
        );

        // Sale Service

        Map<String, Object> objectSale = new HashMap<>();
        objectSale.put("orderValidateDate", AppUtils.currentDate());
        objectSale.put("orderValidateTimestamp", FieldValue.serverTimestamp());
        objectSale.put("id", commande.getId());
        objectSale.put("coiffeurUid", commande.getCoiffeurUid().get(0));
        objectSale.put("uid", commande.getUid());
        objectSale.put("service", commande.getService());
        objectSale.put("prix", commande.getPrix());

        batch.set(
                firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("SaleService")
                        .collection("SaleServiceCollection")
                        .document(commande.getId()),
                objectSale
        );

        // The progress dialog is dismissed on both outcomes. On success the shimmer restarts and
        // loadCommandes attaches a fresh adapter, so the list reloads with the rated order.
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                loadingDialog.dismiss();

                if (task.isSuccessful()) {
                    Toast.makeText(getApplicationContext(), "Note envoyé...", Toast.LENGTH_SHORT).show();
                    shimmerLayout.startShimmer();
                    shimmerLayout.setVisibility(View.VISIBLE);
                    loadCommandes();
                } else
                    Toast.makeText(getApplicationContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows order details in a bottom sheet. The pickup text is built from the departure detail,
     * name, phone, date and time, followed by the description. The stylist name and phone appear
     * only when a stylist is set.
     */
    private void showDetailSheet(final Commande commande) {
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.setContentView(R.layout.sheet_commande_detail);

        TextView retraitView = dialog.findViewById(R.id.tv_adresse_reception); // Adresse de retrait
        TextView descriptionView = dialog.findViewById(R.id.tv_description);
        TextView coiffeurView = dialog.findViewById(R.id.tv_coiffeur);

        retraitView.setText(
                "Pickup de location, pécision: " + commande.getDepartDetail() + "\n" +
                        commande.getDepartNom() + ", " + commande.getDepartPhone() + "\n" +
                        "Date de récupération: " + AppUtils.formatDate(commande.getDepartDate()) + " à " + commande.getDepartTime()
        );
        descriptionView.setText(commande.getDescription());

        if (commande.getCoiffeur() != null) {
            dialog.findViewById(R.id.llay_coiffeur).setVisibility(View.VISIBLE);
            coiffeurView.setText(commande.getCoiffeur() + "\n\n" + commande.getCoiffeurPhone());
        } else
            dialog.findViewById(R.id.llay_coiffeur).setVisibility(View.GONE);

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // AppUtils.expandSheet is applied only once the sheet is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The listener's argument is the same BottomSheetDialog, cast so
                // AppUtils.expandSheet can take it.
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                AppUtils.expandSheet(MainCommande.this, d);
            }
        });

        dialog.show();
    }

    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Must run before loadCommandes, which reads firestore, auth, recyclerView and shimmerLayout.
     * The shimmer starts here and stops when the adapter reports LOADED.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();

        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_commande);

        initViews();
        setupBackButton();

        // Without a signed-in user no query is built; the empty-state layout is shown and the
        // shimmer hidden.
        if (auth.getCurrentUser() != null)
            loadCommandes();
        else {
            findViewById(R.id.llay_empty).setVisibility(View.VISIBLE);
            shimmerLayout.setVisibility(View.GONE);
        }
    }
}
