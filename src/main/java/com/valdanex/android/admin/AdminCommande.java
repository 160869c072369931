/*
 * Shows a live list of every order stored under the current user's country in Firestore, newest
 * first, and lets an admin act on each one. Tapping a row opens an options dialog: view details,
 * pick a barber from a paged list of validated barbers, long-press to remove the assigned barber,
 * open the pickup point in a maps app, or delete the order. Each write is a one-document
 * WriteBatch. The shared loadingDialog is created just before a write and dismissed by that
 * write's completion callback. Every Firestore path starts at the collection named by
 * CurrentSession.currentUser.getPays(), so that session user must be set before this screen opens.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.ImageViewScreen;
import com.valdanex.android.R;
import com.valdanex.android.holder.CommandeHolder;
import com.valdanex.android.holder.TextImageHolder;
import com.valdanex.android.model.Barber;
import com.valdanex.android.model.Commande;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.WriteBatch;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * onCreate wires the screen in a fixed order: layout, then initViews, setupBackButton and
 * loadCommandes. The barber picker is built later, each time the admin chooses to send an order.
 */
public class AdminCommande extends AppCompatActivity {

    /**
     * Set in initViews and used by every query and write below, so initViews must run before any
     * of them.
     */
    private FirebaseFirestore firestore;
    /**
     * Placeholder animation started in initViews and hidden by the order adapter's first
     * onDataChanged, once a snapshot has arrived.
     */
    private ShimmerFrameLayout shimmerLayout;
    private RecyclerView recyclerView;
    /**
     * Reassigned right before each assignBarber, removeBarber or cancelCommande call. Their
     * callbacks dismiss whichever instance this field holds when the write completes.
     */
    AlertDialog loadingDialog;
    /**
     * The barber picker sheet. A tap on a barber row dismisses it before the assignment write
     * starts.
     */
    BottomSheetDialog coiffeurDialog;
    /**
     * Set by showCoiffeurList from the picker layout, then given the paging adapter by
     * loadCoiffeurs.
     */
    private RecyclerView coiffeurRecycler;
    /**
     * Spinner inside the picker sheet. The paging adapter hides it once a page reaches the LOADED
     * state.
     */
    ProgressBar progressBar;
    /**
     * Starts at 0 and becomes 1 at the first LOADING_INITIAL or LOADING_MORE state. Only that
     * state handler assigns it, so it stays 1 for later picker sheets too.
     */
    int loadState = 0;

    /**
     * Looks up the main list and the shimmer, and starts the shimmer at once so it animates while
     * the first query runs.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recyclerView);

        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        shimmerLayout.startShimmer();

        FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Builds a fresh bottom sheet from the order's fields each time it is called, so nothing
     * carries over from an earlier order.
     */
    private void showCommandeDetail(final Commande commande){
        final BottomSheetDialog dialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        dialog.setContentView(R.layout.sheet_commande_detail);

        TextView adresse = dialog.findViewById(R.id.tv_adresse_reception);
        TextView description = dialog.findViewById(R.id.tv_description);
        TextView coiffeur = dialog.findViewById(R.id.tv_coiffeur);

        // Pickup detail comes first, then the contact name and phone, then the date (formatted by
        // AppUtils.formatDate) followed by the time, separated by blank lines.
        adresse.setText("Pickup de location, pécision: "+commande.getDepartDetail()+"\n\n"+commande.getDepartNom()+", "+commande.getDepartPhone()+"\n\nDate de prestation: "+ AppUtils.formatDate(commande.getDepartDate())+" à "+commande.getDepartTime());
        description.setText(commande.getDescription());

        // The barber block appears only when the order has a barber name. Name and phone are shown
        // in the same text view, separated by a blank line.
        if (commande.getCoiffeur() != null){
            dialog.findViewById(R.id.llay_coiffeur).setVisibility(View.VISIBLE);
            coiffeur.setText(commande.getCoiffeur()+"\n\n"+commande.getCoiffeurPhone());
        } else {
            dialog.findViewById(R.id.llay_coiffeur).setVisibility(View.GONE);
        }

        dialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // expandSheet runs from the show listener, so it acts on the sheet only once the sheet is
        // being displayed.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(AdminCommande.this, d);
            }
        });

        dialog.show();
    }

    /**
     * The back icon closes only this activity; the order list's listener is then stopped in
     * onDestroy.
     */
    private void setupBackButton() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Copies six fields of the chosen barber onto the order document. Firestore's update fails if
     * the document no longer exists, and that failure reaches the error toast. The caller must
     * have set loadingDialog first, because both outcomes dismiss it.
     */
    void assignBarber(final Barber courier, final Commande commande){
        WriteBatch batch = firestore.batch();

        Map<String, Object> updateMap= new HashMap<>();
        updateMap.put("coiffeur", courier.getCoiffeur());
        // The barber uid is stored as a one-element list, for example uid "b7" is written as
        // ["b7"], not as a plain string.
        updateMap.put("coiffeurUid", Arrays.asList(courier.getUid()));
        updateMap.put("coiffeurPhone", courier.getPhone());
        updateMap.put("coiffeurThumb", courier.getThumb());
        updateMap.put("coiffeurImage", courier.getImage());
        updateMap.put("coiffeurPaiement", courier.getPaiement());

        // The path has the form {country}/Commande/CommandeCollection/{order id}. removeBarber and
        // cancelCommande use the same path, and loadCommandes queries its collection.
        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(commande.getId()), updateMap);
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<Void> task) {

                // Both branches dismiss the loading dialog before the toast. The list row
                // refreshes on its own through the snapshot listener in loadCommandes.
                if(task.isSuccessful()) {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Livraison envoyée...", Toast.LENGTH_SHORT).show();
                }else {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Central menu for one order. Each action dismisses this dialog before opening the next sheet
     * or intent, so only one admin dialog is on screen at a time.
     */
    private void showCommandeOptions(final Commande commande){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.sheet_admin_course_option, null);
        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();
        // With outside touches ignored, the dialog closes only through the back icon or one of the
        // actions.
        dialog.setCanceledOnTouchOutside(false);

        final ImageView imageView = dialogView.findViewById(R.id.iv_image);
        // The order thumbnail is loaded as a Bitmap, not a Drawable, so it can go through
        // AppUtils.blurBitmap before it is shown as the dialog background.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this).asBitmap();
        requestBuilder.load(commande.getThumb());
        requestBuilder.into(new SimpleTarget<Bitmap>() {

            @Override
            public void onResourceReady(@androidx.annotation.NonNull Bitmap resource, @androidx.annotation.Nullable Transition<? super Bitmap> transition) {
                // this is the bitmap from the image URL
                Bitmap blurredOut = AppUtils.blurBitmap(AdminCommande.this, resource, 6);

                imageView.setImageBitmap(blurredOut);
            }
        });

        dialogView.findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Closes the menu, then opens the read-only detail sheet for the same order.
        dialogView.findViewById(R.id.cv_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCommandeDetail(commande);
            }
        });

        // Closes the menu and opens the barber picker. Choosing a barber there calls assignBarber
        // with this order.
        dialogView.findViewById(R.id.llay_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showCoiffeurList(commande);
            }
        });

        dialogView.findViewById(R.id.llay_send).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Removal is offered only when a barber name is present. Otherwise a toast
                // explains there is nothing to remove.
                if (commande.getCoiffeur() != null){
                    AlertDialog.Builder confirmation = new AlertDialog.Builder(AdminCommande.this);
                    confirmation.setIcon(android.R.drawable.ic_dialog_info);
                    confirmation.setMessage("Retirer le coiffeur "+commande.getCoiffeur()+" de cette commande ?");

                    confirmation.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // The progress dialog is stored in the shared field before
                            // removeBarber starts, so that removeBarber's callback can dismiss it.
                            loadingDialog = AppUtils.createProgressDialog(AdminCommande.this, "Retrait en cours...");
                            loadingDialog.show();
                            removeBarber(commande);
                        }
                    });
                    confirmation.setNegativeButton("Non", null);
                    confirmation.show();
                } else {
                    Toast.makeText(AdminCommande.this, "Aucun coiffeur attribué...", Toast.LENGTH_SHORT).show();
                }


                // The long press is consumed, so lifting the finger does not also open the barber
                // list.
                return true;
            }
        });

        // Opens a map search for the pickup coordinates joined by a comma. For example, latitude
        // 4.05 and longitude 9.7 give the query "4.05,9.7", sent as an ACTION_VIEW intent to
        // whatever app handles the link.
        dialogView.findViewById(R.id.llay_localisation1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String uri = "https://www.google.com/maps/search/?api=1&query=" + commande.getDepart_latitude() + "," + commande.getDepart_longitude();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });

        // Deletion asks for confirmation first. "Non" only closes the prompt, while the "Annuler"
        // button deletes the order.
        dialogView.findViewById(R.id.cv_annuler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder confirm = new AlertDialog.Builder(AdminCommande.this);
                confirm.setMessage("Etes vous sur de vouloir annuler cette commande ?");
                confirm.setNegativeButton("Non", null);
                confirm.setPositiveButton("Annuler", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Same pattern as removal: the shared progress dialog is set before
                        // cancelCommande, whose callbacks dismiss it.
                        loadingDialog = AppUtils.createProgressDialog(AdminCommande.this, "Annulation en cours...");
                        loadingDialog.show();
                        cancelCommande(commande);

                    }
                });

                confirm.show();
            }
        });

        dialog.show();
    }

    /**
     * Creates a new picker sheet on every call and points the shared fields at its views.
     * loadCoiffeurs must run after these lookups, because its adapter fills coiffeurRecycler and
     * hides progressBar.
     */
    private void showCoiffeurList(final Commande commande){
        coiffeurDialog = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        coiffeurDialog.setContentView(R.layout.dialog_coiffeur_list);

        coiffeurRecycler = coiffeurDialog.findViewById(R.id.recycler_personnel);
        progressBar = coiffeurDialog.findViewById(R.id.progress_livreur);

        loadCoiffeurs(commande);

        coiffeurDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(AdminCommande.this, d);
            }
        });

        coiffeurDialog.show();
    }

    /**
     * Deletes the whole order document. Success shows no toast; the row leaves the list through
     * the live query in loadCommandes.
     */
    void cancelCommande(final Commande commande){

        WriteBatch batch = firestore.batch();
        batch.delete(firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(commande.getId()));

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                loadingDialog.dismiss();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * FieldValue.delete() removes each barber field from the document. The delivery flag is
     * cleared too, so bindCommande then hides etat2View and shows "Action requise", because
     * coiffeurThumb is gone.
     */
    void removeBarber(final Commande commande){
        WriteBatch batch = firestore.batch();

        Map<String, Object> updateMap= new HashMap<>();
        updateMap.put("delivery", FieldValue.delete());
        updateMap.put("coiffeur", FieldValue.delete());
        updateMap.put("coiffeurUid", FieldValue.delete());
        updateMap.put("coiffeurPhone", FieldValue.delete());
        updateMap.put("coiffeurThumb", FieldValue.delete());
        updateMap.put("coiffeurImage", FieldValue.delete());
        updateMap.put("coiffeurPaiement", FieldValue.delete());

        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection").document(commande.getId()), updateMap);
        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@androidx.annotation.NonNull Task<Void> task) {

                if(task.isSuccessful()) {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Commande retirée...", Toast.LENGTH_SHORT).show();
                }else {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Erreur: "+task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fills one order row. The state text, the image and the extra status view all depend on
     * whether barber and delivery fields are present.
     */
    private void bindCommande(final CommandeHolder holder, final Commande commande) {
        // The order code gets an "AC-" prefix, for example code 1042 is shown as "AC-1042".
        holder.codeView.setText("AC-"+commande.getCode());
        // The price goes through intValue() before being boxed as a Long, so any fractional part
        // is dropped. For example, 2500.75 is formatted as 2500.
        holder.prixView.setText(AppUtils.formatPrice(Long.valueOf(commande.getPrix().intValue())));
        holder.nomView.setText(commande.getService());
        // The quantity view shows the pickup contact name.
        holder.quantiteView.setText(commande.getDepartNom());

        holder.vendeurView.setVisibility(View.GONE);

        // A missing date gives a fixed "indéfinie" label instead of a formatted date.
        if (commande.getDepartDate() != null){
            holder.dateView.setText("Reservation "+ AppUtils.formatDate(commande.getDepartDate())+" - "+commande.getDepartTime());
        } else {
            holder.dateView.setText("Reservation indéfinie");
        }

        RequestBuilder<Drawable> builder = null;
        // The barber thumbnail decides the row state: present means a barber is assigned and their
        // photo is shown, absent means the generic icon and an action prompt.
        if (commande.getCoiffeurThumb() != null){
            holder.etatView.setText("Coiffeur attrubué");
            builder = Glide.with(this).load(commande.getCoiffeurThumb());
        } else {
            holder.etatView.setText("Action requise");
            builder = Glide.with(this).load(R.drawable.menu_icon3);
        }

        builder.into(holder.imageView);

        // getDelivery returns a Boolean that may be null. Null is treated like false, so the extra
        // status view shows only for an explicit true.
        if (commande.getDelivery() != null && commande.getDelivery()){
            holder.etat2View.setVisibility(View.VISIBLE);
        } else {
            holder.etat2View.setVisibility(View.GONE);
        }

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the image opens the full-size barber photo only when an image URL is
                // stored. Otherwise the tap does nothing.
                if (commande.getCoiffeurImage() != null){
                    startActivity(new Intent(getApplicationContext(), ImageViewScreen.class).putExtra("image", commande.getCoiffeurImage()));
                }
            }
        });

        // Tapping the row opens the options menu for this order.
        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommandeOptions(commande);
            }
        });

        holder.clickLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCommandeOptions(commande);
            }
        });
    }

    /**
     * Builds a live, unpaged list of all orders, newest first by timestamp. Firestore leaves out
     * documents that lack the ordered field, so an order without a timestamp never appears here.
     */
    private void loadCommandes(){

        Query query = firestore.collection(CurrentSession.currentUser.getPays()).document("Commande").collection("CommandeCollection")
                .orderBy("timestamp", Query.Direction.DESCENDING);

        FirestoreRecyclerOptions.Builder buildOption = new FirestoreRecyclerOptions.Builder<Commande>();
        buildOption.setQuery(query, Commande.class);
        FirestoreRecyclerOptions options = buildOption.build();

        FirestoreRecyclerAdapter<Commande, CommandeHolder> adapter = new FirestoreRecyclerAdapter<Commande, CommandeHolder>(options) {

            @Override
            public void onDataChanged() {
                super.onDataChanged();
                shimmerLayout.setVisibility(View.GONE);
                // After every snapshot, the empty-state view is shown only when the result has
                // zero orders, for example after the last order is deleted.
                findViewById(R.id.llay_empty).setVisibility(getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(FirebaseFirestoreException e) {
                super.onError(e);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onBindViewHolder(@androidx.annotation.NonNull CommandeHolder holder, int position, @androidx.annotation.NonNull Commande model) {
                bindCommande(holder, model);
                // onDataChanged shows the empty-state view again when the list becomes empty.
                findViewById(R.id.llay_empty).setVisibility(View.GONE);
            }

            @androidx.annotation.NonNull
            @Override
            public CommandeHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_commande, parent, false);

                return new CommandeHolder(view);
            }
        };

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // startListening attaches the snapshot listener that drives onDataChanged. onDestroy
        // detaches it.
        adapter.startListening();
    }

    /**
     * Pages through barbers whose coiffeurValidate field equals "Validate", sorted by name. Each
     * tap on a row assigns that barber to the captured order.
     */
    private void loadCoiffeurs(final Commande commande){
        Query query = firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                .whereEqualTo("coiffeurValidate", "Validate").orderBy("coiffeur");

        PagedList.Config.Builder configBuilder = new PagedList.Config.Builder();
        // Twelve barbers are requested per page. Further pages load as the list scrolls.
        configBuilder.setPageSize(12);

        PagedList.Config config = configBuilder.build();

        FirestorePagingOptions.Builder buildOption = new FirestorePagingOptions.Builder<Barber>();
        buildOption.setQuery(query, config , Barber.class);
        FirestorePagingOptions options = buildOption.build();

        FirestorePagingAdapter<Barber, TextImageHolder> adapter =  new FirestorePagingAdapter<Barber, TextImageHolder>(options) {

            @Override
            protected void onLoadingStateChanged(@androidx.annotation.NonNull LoadingState state) {

                switch (state) {
                    case LOADED:
                        progressBar.setVisibility(View.GONE);
                        break;

                    // FINISHED, meaning no more pages, needs no UI change because the spinner was
                    // already hidden at LOADED.
                    case FINISHED:
                        break;

                    case ERROR:
                        Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                        break;

                    // the first loading state marks the list as loading once
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        // This return leaves only this callback, so a repeated loading state
                        // changes nothing.
                        if(loadState == 1) return;
                        loadState = 1;
                        break;

                }
            }

            @Override
            protected void onError(@androidx.annotation.NonNull Exception e) {
                super.onError(e);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onBindViewHolder(@androidx.annotation.NonNull TextImageHolder holder, int position, @androidx.annotation.NonNull final Barber model) {
                holder.text1View.setText(model.getCoiffeur());
                // The second line joins town and district with " - ", for example "Douala - Akwa".
                holder.text2View.setText(model.getVille()+" - "+model.getQuartier());

                RequestBuilder<Drawable> builder = null;

                // Barbers without a thumbnail get the same fallback icon that order rows use.
                if (model.getThumb() != null){
                    builder = Glide.with(AdminCommande.this)
                            .load(model.getThumb());
                } else {
                    builder = Glide.with(AdminCommande.this)
                            .load(R.drawable.menu_icon3);
                }

                builder.into(holder.imageView);

                // Dismisses the picker first, then shows the sending dialog that assignBarber's
                // callback will dismiss.
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        coiffeurDialog.dismiss();
                        loadingDialog = AppUtils.createProgressDialog(AdminCommande.this, "Envoi en cours...");
                        loadingDialog.show();
                        assignBarber(model, commande);
                    }
                });
            }

            @Override
            public TextImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_barber_admin, parent, false);

                return new TextImageHolder(view);
            }
        };

        // The adapter starts listening here, right after the sheet's views are wired.
        coiffeurRecycler.setLayoutManager(new LinearLayoutManager(this));
        coiffeurRecycler.setAdapter(adapter);
        adapter.startListening();
    }

    /**
     * setContentView has to run before initViews because the view lookups need the layout.
     * loadCommandes has to come after initViews because it uses recyclerView and firestore.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_commande);

        initViews();

        setupBackButton();

        loadCommandes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The order list stops following the store when the screen goes.
        ((FirestoreRecyclerAdapter) recyclerView.getAdapter()).stopListening();
    }
}
