/*
 * Lists, filters, adds and deletes the city or district entries of the current user's country in
 * the Realtime Database, under the node chosen by the "type" extra. onCreate loads the session,
 * reads the type, wires the controls and attaches a value listener. Each change seen by that
 * listener replaces allCategories and rebuilds the adapter. Typing in the search field filters
 * that list into filteredCategories, the add dialog writes a child under a generated key, and a
 * long press deletes a row after confirmation. The local list is never edited by hand: the same
 * value listener picks up every write and redraws it.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;

import com.valdanex.android.R;
import com.valdanex.android.adapter.CategorieListAdapter;
import com.valdanex.android.model.Categorie;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.HashMap;

public class AdminVilleQuartier extends AppCompatActivity {

    private EditText searchField;
    private FloatingActionButton addButton;
    private RecyclerView categorieRecycler;

    /**
     * Either "Ville" or "Quartier" from the intent; it is the child key in every database path and
     * part of the dialog title, so it has to be set before loadCategories builds its path.
     */
    private String type;
    /**
     * Mirror of the database node, cleared and refilled on each data change and used as the source
     * of every filter.
     */
    private ArrayList<Categorie> allCategories;
    /**
     * Subset whose names contain the search text; the same list object is reused and cleared at
     * the start of each filter.
     */
    private ArrayList<Categorie> filteredCategories;
    private DatabaseReference database;

    /**
     * Replaced by a new instance on every showCategories call.
     */
    private CategorieListAdapter adapter;
    /**
     * Kept so onDestroy can detach it from the database.
     */
    private ValueEventListener listListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.admin_ville_quartier);

        AppUtils.loadUserSession(this);
        initViews();
        // Order matters here: setSearchHint assigns type, and loadCategories reads it for its
        // database path.
        setSearchHint();
        setListeners();
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the list listener so no more updates reach this activity; the path is built the
        // same way as in loadCategories.
        database.child(CurrentSession.currentUser.getPays()).child("VilleQuartier").child(type).removeEventListener(listListener);
    }

    private void initViews() {
        addButton = findViewById(R.id.fab);
        searchField = findViewById(R.id.et_search);
        categorieRecycler = findViewById(R.id.recycler_categorie);
        filteredCategories = new ArrayList<>();

        com.google.firebase.firestore.FirebaseFirestore.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
    }

    private void setSearchHint() {
        // Any value other than the two checked below keeps the layout's own hint.
        type = getIntent().getExtras().getString("type");

        if (type.equals("Ville")) searchField.setHint("Rechercher une ville...");
        else if (type.equals("Quartier")) searchField.setHint("Rechercher un quartier...");
    }

    private void setListeners() {

        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.iv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Filtering itself happens in the text watcher; this click only reports an empty
                // query or a list that has not loaded yet.
                String query = searchField.getText().toString().trim();

                if (TextUtils.isEmpty(query)) {
                    Toast.makeText(AdminVilleQuartier.this, "Le champs de recherche est vide...", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (allCategories.isEmpty()) {
                    Toast.makeText(AdminVilleQuartier.this, "Veuillez attendre le chargement des données...", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, so the list narrows or widens as the user types.
                filterCategories(editable.toString());
            }
        });
    }

    private void filterCategories(String query) {
        filteredCategories.clear();

        // The query and each name both pass through AppUtils.searchForm, so they are compared in
        // the same form; a name matches when its form contains the query's form anywhere.
        query = AppUtils.searchForm(query.trim());

        for (int i=0; i<allCategories.size(); i++) {
            String nom = AppUtils.searchForm(allCategories.get(i).getNom());

            if (nom.contains(query)) filteredCategories.add(allCategories.get(i));
        }

        // showCategories builds a new adapter over the filtered list and attaches it, so the three
        // lines below repeat that work on the same adapter.
        showCategories(filteredCategories);

        categorieRecycler.setLayoutManager(new LinearLayoutManager(AdminVilleQuartier.this));
        adapter.notifyDataSetChanged();
        categorieRecycler.setAdapter(adapter);
    }

    private void showAddDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(AdminVilleQuartier.this);
        View dialogView = LayoutInflater.from(AdminVilleQuartier.this).inflate(R.layout.dialog_categorie_add, null);

        final TextView saveButton = dialogView.findViewById(R.id.tv_enregistrer);
        TextView titleView = dialogView.findViewById(R.id.tv_title);
        final EditText categorieField = dialogView.findViewById(R.id.et_categorie);
        View prixLayout = dialogView.findViewById(R.id.cv_prix);
        // The shared add layout has a price section that does not apply to places, so it is
        // hidden.
        prixLayout.setVisibility(View.GONE);

        titleView.setText("Ajouter " + type.toLowerCase());

        builder.setView(dialogView);

        final AlertDialog dialog = builder.create();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String nom = categorieField.getText().toString().trim();

                if (TextUtils.isEmpty(nom)) {
                    Toast.makeText(getApplicationContext(), "Veuillez renseigner la nom...", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog closes before the write starts, so a failure is only reported by the
                // toast in the failure handler.
                dialog.dismiss();

                //faire une majuscule au début
                nom = nom.substring(0, 1).toUpperCase() + nom.substring(1);

                // push().getKey() makes a new unique key without writing anything; it becomes both
                // the child name and the stored id that deletion later uses.
                String id = database.child(CurrentSession.currentUser.getPays())
                        .child("VilleQuartier").child(type).push().getKey();

                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("id", id);
                hashMap.put("nom", nom);

                // No success handler is needed, because the value listener from loadCategories
                // redraws the list once the write lands.
                database.child(CurrentSession.currentUser.getPays())
                        .child("VilleQuartier").child(type).child(id).setValue(hashMap).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Toast.makeText(AdminVilleQuartier.this, "Erreur: "+e.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });

        // Tapping outside does not dismiss the dialog; it closes on a valid save or through back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void loadCategories() {
        allCategories = new ArrayList<>();

        listListener = database.child(CurrentSession.currentUser.getPays())
                .child("VilleQuartier").child(type).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // Clearing first makes each snapshot a full replacement, so removed children
                // disappear and entries are not duplicated; each child is read into a Categorie.
                allCategories.clear();
                for (DataSnapshot unSnapShot : snapshot.getChildren())
                    allCategories.add(unSnapShot.getValue(Categorie.class));

                showCategories(allCategories);

                // The spinner is hidden after the first result and stays hidden on later updates.
                findViewById(R.id.progress_bar_center).setVisibility(View.GONE);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                findViewById(R.id.progress_bar_center).setVisibility(View.GONE);
                Toast.makeText(AdminVilleQuartier.this, "Erreur: "+error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void showCategories(final ArrayList<Categorie> categories) {
        // Rows are bound from the list passed in, so this adapter shows the full or the filtered
        // list depending on the caller.
        adapter = new CategorieListAdapter(AdminVilleQuartier.this, categories) {
            @Override
            public void onBindViewHolder(final CategorieListViewHolder holder, int position) {
                final Categorie categorie = categories.get(position);
                holder.name.setText(categorie.getNom());
                holder.icon.setImageResource(R.drawable.ic_place);

                // long press asks for confirmation before deleting the entry
                holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdminVilleQuartier.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle("Suppression");
                        builder.setMessage("Etes vous sure de supprimer "+categorie.getNom()+"?");
                        builder.setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Writing null removes the child, and the value listener then
                                // drops it from the shown list.
                                database.child(CurrentSession.currentUser.getPays())
                                        .child("VilleQuartier").child(type).child(categorie.getId()).setValue(null);
                            }
                        });
                        builder.setNegativeButton("Non", null);
                        builder.show();
                        return false;
                    }
                });
            }
        };

        categorieRecycler.setLayoutManager(new LinearLayoutManager(AdminVilleQuartier.this));
        adapter.notifyDataSetChanged();
        categorieRecycler.setAdapter(adapter);
    }
}
