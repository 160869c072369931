/*
 * Lets a barber see their list of services and add one picked from a two-level category catalogue.
 * The Barber object arrives as the "barber" intent extra, and its serviceCollection fills a
 * horizontal list, or the single entry "Aucun" when it is empty. The add button opens a bottom
 * sheet listing level-1 categories, fetched once from {country}/Categorie/Niveau1 and ordered by
 * nom. Tapping one opens a second sheet whose level-2 entries (those whose parent equals the
 * chosen id, ordered by timestamp) come from a live FirestoreRecyclerAdapter. Picking an entry not
 * already listed adds it with arrayUnion to the barber's document, updates the local Barber and
 * restarts this activity with it.
 */
package com.valdanex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.adapter.CategorieAdapter;
import com.valdanex.android.adapter.StringAdapter;
import com.valdanex.android.holder.CategorieHolder;
import com.valdanex.android.model.Barber;
import com.valdanex.android.model.Categorie;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.HashMap;

public class MainCoiffeurSetting extends AppCompatActivity {

    /**
     * Rebuilt by loadCategories each time the first sheet opens and read by categorieAdapter.
     */
    private ArrayList<Categorie> categories;
    /**
     * The first two belong to the level-1 and level-2 sheets respectively, which both inflate the
     * same sheet_sous_categorie layout.
     */
    private RecyclerView recyclerSubCategories, recyclerSubCategories2, recyclerServices;
    /**
     * Reassigned by each sheet that opens, so once the level-2 sheet is shown, dismiss() calls
     * through this field act on it and not on the level-1 sheet.
     */
    private BottomSheetDialog bottomSheet;
    /**
     * Points at the spinner of whichever sheet was opened last; callbacks hide that bar.
     */
    private ProgressBar progressBar;
    private CategorieAdapter categorieAdapter;
    private StringAdapter serviceAdapter;
    private FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private AlertDialog progressDialog;
    private Barber barber;
    /**
     * Either the barber's own serviceCollection list or a new one-element list holding "Aucun".
     */
    private ArrayList<String> serviceNames;
    /**
     * The most recently started level-2 adapter, kept so it can stop listening when replaced or
     * when the activity is destroyed.
     */
    private FirestoreRecyclerAdapter<Categorie, CategorieHolder> subCategoryAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_coiffeur_setting);

        initViews();
        AppUtils.loadUserSession(this);
        // The extra is required: setupServiceList dereferences barber right away.
        readBarberExtra();
        setupPlaceholder();
        setupServiceList();
        bindClickListeners();
    }

    private void initViews() {
        recyclerServices = findViewById(R.id.recycler_service);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    private void readBarberExtra() {
        barber = (Barber) getIntent().getSerializableExtra("barber");
    }

    private void setupServiceList() {
        // Example: a null or empty serviceCollection yields ["Aucun"], so exactly one row is
        // shown; a list such as ["Coupe", "Barbe"] is used directly.
        if (barber.getServiceCollection() != null && !barber.getServiceCollection().isEmpty()) {
            serviceNames = barber.getServiceCollection();
        } else {
            serviceNames = new ArrayList<>();
            serviceNames.add("Aucun");
        }

        serviceAdapter = new StringAdapter(this, serviceNames) {
            @Override
            public void onBindViewHolder(StringViewHolder holder, int position) {
                String name = serviceNames.get(position);

                holder.name.setText(name);
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }

            @Override
            public StringViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_service_coiffeur, parent, false);
                return new StringViewHolder(view);
            }
        };

        // The service names scroll horizontally.
        recyclerServices.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerServices.setAdapter(serviceAdapter);
    }

    private void setupPlaceholder() {

    }

    private void bindClickListeners() {
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.add_service).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSubCategorySheet();
            }
        });
    }

    private void showSubCategorySheet() {
        // Each tap on the add button builds a new sheet and starts a new fetch.
        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        bottomSheet.setContentView(R.layout.sheet_sous_categorie);

        recyclerSubCategories = bottomSheet.findViewById(R.id.recycler_categorie_sous);

        progressBar = bottomSheet.findViewById(R.id.progress_bar_sous);
        int color = getResources().getColor(R.color.colorPrimary);
        // MULTIPLY tints the indeterminate spinner with colorPrimary.
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        // The fetch starts before show(); its completion hides the spinner and builds the list
        // adapter.
        loadCategories();

        bottomSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(MainCoiffeurSetting.this, d);
            }
        });
        bottomSheet.show();
    }

    private void loadCategories() {
        // A fresh list on every call keeps a reopened sheet from showing duplicated categories.
        categories = new ArrayList<>();
        firestore.collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau1")
                .orderBy("nom")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(Task<QuerySnapshot> task) {
                progressBar.setVisibility(View.GONE);
                if (task.isSuccessful()) {

                    // Documents arrive already ordered by nom, and each one is mapped to a
                    // Categorie in that order.
                    for (DocumentSnapshot documents : task.getResult().getDocuments()) {
                        Categorie categorie = documents.toObject(Categorie.class);
                        categories.add(categorie);
                    }

                    // The adapter is only created once data is in; on failure the sheet keeps an
                    // empty list and a toast shows the error.
                    setupCategorieList();
                } else {
                    Toast.makeText(getApplicationContext(), "Fix: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void setupCategorieList() {
        categorieAdapter = new CategorieAdapter(this, categories) {
            @Override
            public void onBindViewHolder(CategorieViewHolder holder, int position) {
                final Categorie categorie = categories.get(position);

                holder.name.setText(categorie.getNom());
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the level-2 sheet on top of this one without dismissing it.
                        showSubCategories(categorie);
                    }
                });

                // The spinner was already hidden by the fetch callback, so this repeat has no
                // visible effect.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public CategorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_categorie, parent, false);
                return new CategorieViewHolder(view);
            }
        };

        recyclerSubCategories.setLayoutManager(new LinearLayoutManager(this));
        categorieAdapter.notifyDataSetChanged();
        recyclerSubCategories.setAdapter(categorieAdapter);
    }

    private void showSubCategories(Categorie categorie) {
        // The level-1 sheet stays open underneath, but the bottomSheet field now refers to this
        // new sheet.
        bottomSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        bottomSheet.setContentView(R.layout.sheet_sous_categorie);

        recyclerSubCategories2 = bottomSheet.findViewById(R.id.recycler_categorie_sous);
        TextView title = bottomSheet.findViewById(R.id.tv_title);
        ImageView addMore = bottomSheet.findViewById(R.id.iv_add);

        progressBar = bottomSheet.findViewById(R.id.progress_bar_sous);
        title.setText(categorie.getNom());
        addMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only this level-2 sheet, returning to the level-1 list.
                bottomSheet.dismiss();
            }
        });
        int color = getResources().getColor(R.color.colorPrimary);
        progressBar.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);

        loadSubCategories(categorie);
        bottomSheet.show();
    }

    private void loadSubCategories(final Categorie categorie) {

        // Combining an equality filter on parent with ordering by timestamp needs a matching
        // composite index in Firestore.
        Query subServiceQuery = firestore.collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau2")
                .whereEqualTo("parent", categorie.getId())
                .orderBy("timestamp");

        // FirestoreRecyclerAdapter keeps the results live; nothing loads until startListening() is
        // called. The previous sheet's adapter stops listening first, and the last one in onDestroy.
        if (subCategoryAdapter != null) subCategoryAdapter.stopListening();
        FirestoreRecyclerOptions<Categorie> option = new FirestoreRecyclerOptions.Builder<Categorie>().setQuery(subServiceQuery, Categorie.class).build();

        FirestoreRecyclerAdapter<Categorie, CategorieHolder> adapter = new FirestoreRecyclerAdapter<Categorie, CategorieHolder>(option) {
            @Override
            protected void onBindViewHolder(CategorieHolder holder, int position, final Categorie model) {
                holder.nomView.setText(model.getNom());
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        bottomSheet.dismiss();

                        // Example: with services ["Coupe"], tapping "Coupe" only shows a toast and
                        // nothing is written; with a null list the branch falls through to the add
                        // path.
                        if (barber.getServiceCollection() != null && (barber.getServiceCollection() == null || barber.getServiceCollection().contains(model.getNom()))) {
                            Toast.makeText(MainCoiffeurSetting.this, model.getNom() + " est déja dans la liste de vos services", Toast.LENGTH_SHORT).show();
                        } else {
                            progressDialog = AppUtils.createProgressDialog(MainCoiffeurSetting.this, "Ajout en cours...");
                            progressDialog.show();

                            addService(model.getNom());
                        }
                    }
                });

                // Hidden when the first row binds; if the query returns no rows, nothing binds and
                // the spinner stays visible.
                progressBar.setVisibility(View.GONE);

            }

            @Override
            public CategorieHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(MainCoiffeurSetting.this).inflate(R.layout.ligne_categorie, parent, false);
                return new CategorieHolder(view);
            }
        };

        recyclerSubCategories2.setHasFixedSize(false);
        recyclerSubCategories2.setLayoutManager(new LinearLayoutManager(MainCoiffeurSetting.this));
        recyclerSubCategories2.setAdapter(adapter);
        // Listening starts only after the adapter is attached, and the reference is then saved for
        // stopping later.
        adapter.startListening();
        subCategoryAdapter = adapter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the last level-2 adapter so its Firestore listener does not outlive the activity.
        if (subCategoryAdapter != null) subCategoryAdapter.stopListening();
    }

    /**
     * arrayUnion only appends the name when the server-side array lacks it, so repeated requests
     * cannot store duplicates.
     */
    private void addService(final String serviceName) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("serviceCollection", FieldValue.arrayUnion(serviceName));

        // Writes to {country}/Barber/BarberCollection/{uid}; a Firestore update fails if that
        // document does not exist, which leads to the error toast.
        firestore.collection(CurrentSession.currentUser.getPays())
                .document("Barber")
                .collection("BarberCollection")
                .document(auth.getCurrentUser().getUid())
                .update(map)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        // The progress dialog is dismissed for both success and failure.
                        progressDialog.dismiss();
                        if (task.isSuccessful()) {
                            // Mirrors the server change locally, creating the list if needed, so
                            // the Barber passed to the restarted screen already contains the new
                            // name.
                            if (barber.getServiceCollection() == null) barber.setServiceCollection(new ArrayList<String>());
                            barber.getServiceCollection().add(serviceName);
                            Toast.makeText(getApplicationContext(), "Opération réussi...", Toast.LENGTH_SHORT).show();
                            // Reopen the screen so the service list shows the new entry
                            startActivity(new Intent(getApplicationContext(), MainCoiffeurSetting.class).putExtra("barber", barber));
                            // Finishing removes this screen, so going back does not show the
                            // outdated list.
                            finish();
                        } else {
                            // On failure neither the local Barber nor the screen changes.
                            Toast.makeText(getApplicationContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
