/*
 * Shows an admin screen that lists validated hairdressers from the country-scoped Firestore
 * collection in a paged list, with a search on the lower-cased word in "nom_search". Tapping a row
 * opens an option dialog that can feature or unfeature the hairdresser, delete them, or show their
 * details. Deletion is a chain: deleteProfileImage, then deleteThumbImage, then deleteBarber, and
 * each storage step moves on whatever its outcome. The fields searchQuery, loadingDialog,
 * loadState and imageRef are shared by these steps and their async callbacks. Every query reads
 * the country from CurrentSession.currentUser, so onCreate loads the session before any of them
 * runs.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.paging.PagedList;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.R;
import com.valdanex.android.holder.TextImageHolder;
import com.valdanex.android.model.Barber;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.ui.firestore.paging.FirestorePagingAdapter;
import com.firebase.ui.firestore.paging.FirestorePagingOptions;
import com.firebase.ui.firestore.paging.LoadingState;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class AdminCoiffeur extends AppCompatActivity {
    /**
     * Each confirm button creates loadingDialog just before starting a write, and the async
     * callbacks in deleteBarber and setDealStatus dismiss it, so those callbacks rely on it having
     * been assigned first.
     */
    AlertDialog optionDialog, loadingDialog;
    private RecyclerView recyclerView;
    private EditText searchEditText;
    private ImageView searchIcon;
    /**
     * Becomes 1 on the first loading state and is assigned nowhere else, so later LOADING_INITIAL
     * or LOADING_MORE states return early. This holds even for adapters rebuilt by loadBarbers.
     */
    private int loadState = 0;
    private ProgressBar progressBar;
    private ShimmerFrameLayout shimmerLayout;
    /**
     * Null until the first non-empty search, and it keeps its last value after that.
     */
    private String searchQuery;
    private FirebaseFirestore db;
    /**
     * Overwritten by each storage delete step, so it only points at the file handled by the latest
     * step.
     */
    private StorageReference imageRef;

    /**
     * Removes "<uid>_thumb.jpg" under the country's ProfilImages folder. Success and failure both
     * go on to deleteBarber, so a missing thumbnail never blocks removing the Firestore records.
     */
    private void deleteThumbImage(Barber coiffeur) {
        imageRef = FirebaseStorage.getInstance().getReference()
                .child(CurrentSession.currentUser.getPays())
                .child("ProfilImages").child(coiffeur.getUid() + "_thumb.jpg");
        imageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                deleteBarber(coiffeur.getUid());
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                deleteBarber(coiffeur.getUid());
            }
        });

    }

    /**
     * Runs last in the delete chain. It takes the uid because the same id keys both the
     * BarberCollection document and the UsersCollection document.
     */
    private void deleteBarber(String barberId) {
        // A batch commits all its writes or none, so the barber document is never deleted while
        // the user fields stay set, or the other way round. Because batch.update needs an existing
        // document, a missing user document makes the whole commit fail.
        WriteBatch batch = db.batch();

        // Delete the coiffeur from the general collection
        batch.delete(db.collection(CurrentSession.currentUser.getPays())
                .document("Barber").collection("BarberCollection").document(barberId));

        // Clear the barber fields on the user document
        Map<String, Object> updateMap = new HashMap<>();
        // FieldValue.delete removes these three fields from the user document.
        updateMap.put("coiffeur", FieldValue.delete());
        updateMap.put("coiffeurType", FieldValue.delete());
        updateMap.put("coiffeurValidate", FieldValue.delete());
        // The server fills this in with its own time at commit, not with the device clock.
        updateMap.put("coiffeurDelete", FieldValue.serverTimestamp());

        batch.update(db.collection(CurrentSession.currentUser.getPays())
                .document("Users").collection("UsersCollection").document(barberId), updateMap);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                // Rebuilds the adapter with the current searchQuery. After any search, the reload
                // shows that search's results and not the full list.
                loadBarbers();
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Suppression réussi...", Toast.LENGTH_SHORT).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(AdminCoiffeur.this, "Erreur: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the delete chain with the full-size "<uid>.jpg" image. Either outcome goes on to the
     * thumbnail step, so the Firestore cleanup still runs when the image does not exist.
     */
    final void deleteProfileImage(Barber barb) {
        imageRef = FirebaseStorage.getInstance().getReference()
                .child(CurrentSession.currentUser.getPays())
                .child("ProfilImages").child(barb.getUid() + ".jpg");
        imageRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                deleteThumbImage(barb);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                deleteThumbImage(barb);
            }
        });
    }

    /**
     * Probes for at least one match using the same filters as loadBarbers. Only an empty result
     * restores the search controls and shows the toast. When matches exist, onBindViewHolder
     * restores the controls once the list binds a row.
     */
    private void searchProducts() {
        // The same hairdressers as the list: validated, and matching the searched word.
        Query query = db.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                .whereIn("coiffeurValidate", Arrays.asList(new String[]{"Validate"}));
        // Always true here, because the only caller sets searchQuery just before calling.
        if (searchQuery != null) query = query.whereArrayContains("nom_search", searchQuery);

        // A limit of 1 is enough to tell an empty result from a non-empty one without reading more
        // documents.
        query.limit(1L).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                if (queryDocumentSnapshots.isEmpty()) {
                    searchEditText.setEnabled(true);
                    progressBar.setVisibility(View.GONE);
                    searchIcon.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), "Aucun produit trouvé dans la base...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Each call builds a fresh adapter and replaces the one on the recycler. searchQuery is null
     * only until the first search. After that, every call takes the nom_search branch, including
     * the reload after a deletion, and that branch has no timestamp ordering.
     */
    private void loadBarbers() {
        // A whereIn with a one-element list works like an equality filter on "Validate".
        Query query = (searchQuery == null) ?
                db.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                        .whereIn("coiffeurValidate", Arrays.asList(new String[]{"Validate"}))
                        .orderBy("timestamp", Query.Direction.DESCENDING)
                :
                db.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                        .whereIn("coiffeurValidate", Arrays.asList(new String[]{"Validate"}))
                        .whereArrayContains("nom_search", searchQuery)
                ;

        // Asks for 20 documents at first and 20 per later page.
        PagedList.Config.Builder builder = new PagedList.Config.Builder();
        builder.setInitialLoadSizeHint(20);
        builder.setPageSize(20);

        PagedList.Config config = builder.build();

        FirestorePagingOptions.Builder<Barber> optionsBuilder = new FirestorePagingOptions.Builder<>();
        optionsBuilder.setQuery(query, config, Barber.class);

        FirestorePagingOptions<Barber> firestorePagingOptions = optionsBuilder.build();

        FirestorePagingAdapter<Barber, TextImageHolder> adapter = new FirestorePagingAdapter<Barber, TextImageHolder>(firestorePagingOptions) {
            @Override
            protected void onError(Exception e) {
                super.onError(e);
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onLoadingStateChanged(LoadingState state) {
                // In both loading cases, only the first state sets loadState. Nothing else
                // happens, because the shimmer started in initViews is the loading indicator.
                switch (state) {
                    case LOADING_INITIAL:
                    case LOADING_MORE:
                        if (loadState == 1) return;
                        loadState = 1;

                        break;
                    // The shimmer is only stopped on LOADED. It is hidden in both this case and
                    // the empty FINISHED case.
                    case LOADED:
                        // Stop Animation
                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();
                        break;
                    case FINISHED:
                        // A finished load with no items would otherwise leave the placeholder
                        // shimmer showing over an empty list.
                        if (getItemCount() == 0) {
                            shimmerLayout.setVisibility(View.GONE);
                        }

                        break;
                    case ERROR:
                        // Reports the loading error state, apart from the exception message shown
                        // in onError.
                        Toast.makeText(getApplicationContext(), "Error Occurred!", Toast.LENGTH_SHORT).show();
                        break;
                }
            }


            @Override
            protected void onBindViewHolder(final TextImageHolder holder, int position, final Barber barber) {

                (barber.getThumb() != null
                        ? Glide.with(getApplicationContext()).load(barber.getThumb())
                        : Glide.with(AdminCoiffeur.this).load(R.drawable.school_director_80px))
                        .into(holder.imageView);

                holder.text1View.setText(barber.getCoiffeur());
                holder.text2View.setText(barber.getCoiffeurType());

                // Rows are recycled, so the else branch has to hide the label again, or a "Rejeté"
                // from an earlier row would show on this one.
                if (barber.getCoiffeurValidate().equals("Reject")) {
                    holder.text3View.setVisibility(View.VISIBLE);
                    holder.text3View.setText("Rejeté");
                } else {
                    holder.text3View.setVisibility(View.GONE);
                }

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showBarberOptions(barber);
                    }
                });

                // Re-enables search on every bind. This ends the spinner that the search click
                // started when the new query returns rows.
                searchEditText.setEnabled(true);
                progressBar.setVisibility(View.GONE);
                searchIcon.setVisibility(View.VISIBLE);
            }

            @Override
            public TextImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_coiffeur_admin, parent, false);
                return new TextImageHolder(view);
            }
        };

        // A new layout manager and adapter are attached on every call, which replaces the list
        // shown by the previous query.
        recyclerView.setLayoutManager(new LinearLayoutManager(AdminCoiffeur.this));
        recyclerView.setAdapter(adapter);
        // The paging adapter loads nothing until startListening is called.
        adapter.startListening();
    }

    /**
     * Must run before setupListeners and loadBarbers, which use these views and db.
     */
    private void initViews() {
        recyclerView = findViewById(R.id.recycler_produit);
        searchEditText = findViewById(R.id.et_search);
        searchIcon = findViewById(R.id.iv_search);
        progressBar = findViewById(R.id.progress_bar);
        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // The shimmer runs from here until the adapter reports LOADED, or FINISHED with no items.
        shimmerLayout.startShimmer();
        db = FirebaseFirestore.getInstance();
    }

    /**
     * Builds a new bottom sheet on each call, with the summary in the first text view and the
     * union answer in the second.
     */
    private void showBarberDetails(Barber barber) {
        final BottomSheetDialog sheetDialog = new BottomSheetDialog(AdminCoiffeur.this, R.style.BottomSheetDialogTheme);
        sheetDialog.setContentView(R.layout.sheet_inscription_detail);

        TextView info1TextView = sheetDialog.findViewById(R.id.tv_info1);
        TextView info2TextView = sheetDialog.findViewById(R.id.tv_info2);

        String data1 = "Type: " + barber.getCoiffeurType() + "\n\n" +
                "Nom: " + barber.getCoiffeur() + "\n\n" +
                "Ville: " + barber.getVille() + "\n\n" +
                "Quartier: " + barber.getQuartier() + "\n\n" +
                "Paiement: " + barber.getPaiement();

        // Shows the union name only when getSyndicat is Boolean true. Null or false gives "Non",
        // and the null check comes first to avoid an unboxing error.
        String data2 = barber.getSyndicat() != null && barber.getSyndicat() ? barber.getSyndicatNom() : "Non";

        info1TextView.setText(data1);
        info2TextView.setText(data2);

        sheetDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheetDialog.dismiss();
            }
        });

        sheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // Expands the sheet once it is shown, through the shared AppUtils helper.
                AppUtils.expandSheet(AdminCoiffeur.this, d);
            }
        });

        sheetDialog.show();
    }

    /**
     * With stat 1, sets "deal" to true and "dealTime" to the server time. Any other value, 2 in
     * the remove button, deletes both fields. The list is not reloaded afterwards.
     */
    final void setDealStatus(Barber barb, int stat) {
        Map<String, Object> promoMap = new HashMap<>();

        FieldValue dealTimeValue;
        if (stat == 1) {
            promoMap.put("deal", true);
            dealTimeValue = FieldValue.serverTimestamp();
        } else {
            // Deleting the fields on removal, instead of writing false, makes the document look as
            // if it had never been featured.
            promoMap.put("deal", FieldValue.delete());
            dealTimeValue = FieldValue.delete();
        }

        promoMap.put("dealTime", dealTimeValue);

        // update needs an existing document. If the barber document is gone, the task fails and
        // the failure branch shows the exception message.
        db.collection(CurrentSession.currentUser.getPays())
                .document("Barber").collection("BarberCollection")
                .document(barb.getUid()).update(promoMap)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        if (task.isSuccessful()) {
                            loadingDialog.dismiss();
                            Toast.makeText(AdminCoiffeur.this, "Opération réussi...", Toast.LENGTH_SHORT).show();
                        } else {
                            loadingDialog.dismiss();
                            Toast.makeText(AdminCoiffeur.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void setupListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Only the icon starts a search. Nothing here reacts to the keyboard's search action.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed and lower-cased before use, so "  Ali " is searched as "ali". An empty
                // entry keeps the last search, which the reload after a deletion uses.
                String query = searchEditText.getText().toString().trim().toLowerCase();
                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(getApplicationContext(), "Renseigner le nom du produit", Toast.LENGTH_SHORT).show();
                } else {
                    // searchQuery has to be assigned before both calls, because loadBarbers and
                    // searchProducts each read it to build their query.
                    searchQuery = query;
                    // The field is locked and the icon swapped for the spinner until a bound row
                    // or an empty probe result restores them.
                    searchEditText.setEnabled(false);
                    searchIcon.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);

                    loadBarbers();
                    searchProducts();
                }
            }
        });
    }

    /**
     * Creates a new dialog for each tap and stores it in optionDialog, so each button's handler
     * dismisses this dialog before opening its confirmation.
     */
    private void showBarberOptions(final Barber barb) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        View v = getLayoutInflater().inflate(R.layout.dialog_coiffeur_option, null);

        TextView textView = v.findViewById(R.id.tv_text);

        builder.setView(v);
        optionDialog = builder.create();

        // The title uses getNom, while the confirmation messages use getCoiffeur.
        textView.setText(barb.getNom());

        // Featuring asks for confirmation first. The loading dialog appears only after "Oui", and
        // setDealStatus dismisses it.
        v.findViewById(R.id.cv_promo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(AdminCoiffeur.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Ajouter " + barb.getCoiffeur() + " au boutiques en vedettes ?");
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadingDialog = AppUtils.createProgressDialog(AdminCoiffeur.this, "Chargement en cours...");
                        loadingDialog.show();

                        setDealStatus(barb, 1);
                    }
                });
                builder.setNegativeButton("Non", null);
                builder.show();
            }
        });

        // Deletion is confirmed the same way, then runs the storage-then-Firestore chain that
        // starts with the profile image.
        v.findViewById(R.id.cv_supprimer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(AdminCoiffeur.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Supprimer " + barb.getCoiffeur() + " de la liste des coiffeurs ?");
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadingDialog = AppUtils.createProgressDialog(AdminCoiffeur.this, "Chargement en cours...");
                        loadingDialog.show();
                        deleteProfileImage(barb);
                    }
                });
                builder.setNegativeButton("Non", null);
                builder.show();
            }
        });

        // Unfeaturing passes stat 2, which makes setDealStatus delete the deal fields.
        v.findViewById(R.id.iv_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();

                AlertDialog.Builder builder = new AlertDialog.Builder(AdminCoiffeur.this);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage("Retirer " + barb.getCoiffeur() + " au boutiques en vedettes ?");
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        loadingDialog = AppUtils.createProgressDialog(AdminCoiffeur.this, "Chargement en cours...");
                        loadingDialog.show();
                        setDealStatus(barb, 2);
                    }
                });
                builder.setNegativeButton("Non", null);
                builder.show();
            }
        });

        // Details open in a bottom sheet without any network call, because they use the Barber
        // already bound to the row.
        v.findViewById(R.id.cv_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                optionDialog.dismiss();
                showBarberDetails(barb);
            }
        });

        // Only the dialog's own buttons close it. The transparent window background lets the
        // layout's own shape show instead of the default dialog frame.
        optionDialog.setCanceledOnTouchOutside(false);
        optionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        optionDialog.show();
    }

    /**
     * The order matters: the session is loaded before any query, and the views and db exist before
     * the listeners and the first load use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_coiffeur);

        AppUtils.loadUserSession(this);

        initViews();
        setupListeners();
        loadBarbers();
    }
}
