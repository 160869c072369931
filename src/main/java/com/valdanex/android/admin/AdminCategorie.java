/*
 * Lets an administrator browse and edit a three-level category tree stored in Firestore under the
 * current user's country collection, at Categorie/Niveau1, Niveau2 and Niveau3. onCreate binds the
 * views, wires the back and add buttons and starts a live, name-ordered list of level-1 documents.
 * Tapping a row's icon opens the edit dialog, tapping the row opens a bottom sheet of its level-2
 * children, and a level-2 row opens a sheet of its level-3 children; a long press on a row at any
 * level asks before deleting that one document. The level-1 add and edit dialogs pass the name, id
 * and image through fields to saveCategorie, and when an image was picked, uploadImage stores it
 * in Firebase Storage first and the upload listener classes call saveCategorie with its download
 * URL. Every write shows loadingDialog, which its success listener or writeFailureListener
 * dismisses.
 */
package com.valdanex.android.admin;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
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

import com.valdanex.android.R;
import com.valdanex.android.holder.CategorieHolder;
import com.valdanex.android.model.Categorie;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared fields carry state between dialogs and asynchronous callbacks; Task listeners added
 * without an executor run on the main thread, so they touch these fields and views directly.
 */
public class AdminCategorie extends AppCompatActivity {
    // Firestore
    private FirebaseFirestore firestore;
    /**
     * Replaced each time a save or delete starts. Success and failure listeners dismiss whichever
     * dialog is current when they run.
     */
    AlertDialog loadingDialog;
    // Views
    private FloatingActionButton addButton;
    /**
     * Holds the level-1 adapter, which onDestroy reads back from here to stop listening.
     */
    private RecyclerView categorieRecycler;
    /**
     * Points at the icon view of the add or edit dialog opened most recently; onActivityResult
     * shows the picked image there.
     */
    private ImageView imagePreview;
    /**
     * Set by row taps at every level; in mode 2, saveCategorie and uploadImage read its id, so the
     * icon tap sets it before the edit dialog opens.
     */
    private Categorie selectedCategorie;
    /**
     * List inside the bottom sheet opened last; each new sheet replaces it, and both the level-2
     * and level-3 setups attach their adapter here.
     */
    private RecyclerView subCategorieRecycler;
    /**
     * Bottom sheet opened last; the level-2 add success listener dismisses whatever sheet this
     * holds when the write completes.
     */
    private BottomSheetDialog subCategorieSheet;
    /**
     * Hidden once the sheet's adapter has its first data, also when no document matches.
     */
    private ProgressBar subProgressBar;
    // Variables
    private String categorieNom;
    /**
     * Assigned by onActivityResult, and cleared when an add or edit dialog opens, so only an image
     * picked in that dialog takes the upload path.
     */
    private Uri imageUri;
    /**
     * Id of the level-1 document to write: a freshly generated id when adding, the selected
     * category's id when editing; uploadImage or the dialog sets it just before saveCategorie
     * reads it.
     */
    private String categorieId;
    /**
     * Package-private because the upload listener classes write it. The add dialog clears it and
     * the edit dialog starts it from the category's image; null makes the list show ic_categorie.
     */
    String imageUrl;
    /** Closes the loading dialog and shows the error when a save or delete fails. */
    private final OnFailureListener writeFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception exception) {
            // Dismisses the dialog held at the moment the failure arrives, which is the one this
            // write showed unless another write began in between.
            AdminCategorie.this.loadingDialog.dismiss();
            Toast.makeText(AdminCategorie.this.getApplicationContext(), "Erreur: " + exception.getMessage(), Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs a one-document read of the list's query only to learn when the store has answered, then
     * hides the llay_chargement loading view. The adapter's bind method, the other place that
     * hides it, runs only when there is at least one row, so without this probe an empty
     * collection would leave the loading view up.
     */
    private void checkCollectionExists(Query query) {
        // The probe's documents are never read, so one is enough.
        query.limit(1L)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        findViewById(R.id.llay_chargement).setVisibility(View.GONE);
                        // Only a failed read is reported; an empty result hides the loading view
                        // like any other.
                        if (!task.isSuccessful()) {
                            Toast.makeText(AdminCategorie.this, "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Builds the live level-1 list ordered by name and starts it at once; the adapter keeps
     * listening until onDestroy.
     */
    private void setupCategorieList() {
        Query query = AdminCategorie.this.firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau1")
                .orderBy("nom");
        checkCollectionExists(query);
        FirestoreRecyclerOptions.Builder<Categorie> builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Categorie.class);
        FirestoreRecyclerOptions<Categorie> options = builder.build();
        // Each row shows the name and image and wires three gestures: icon tap edits, row tap
        // opens level 2, long press deletes.
        FirestoreRecyclerAdapter<Categorie, CategorieHolder> adapter = new FirestoreRecyclerAdapter<Categorie, CategorieHolder>(options) {
            @Override
            protected void onBindViewHolder(CategorieHolder holder, int position, Categorie categorie) {
                holder.nomView.setText(categorie.getNom());
                RequestBuilder<Drawable> image = null;
                // A category with no image URL, for example one saved without picking a picture,
                // falls back to the ic_categorie drawable.
                if (categorie.getImage() != null) {
                    image = Glide.with(AdminCategorie.this.getApplicationContext()).load(categorie.getImage());
                } else {
                    image = Glide.with(AdminCategorie.this.getApplicationContext()).load(R.drawable.ic_categorie);
                }
                image.into(holder.iconView);
                holder.iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Must be set before the dialog opens, because a later edit in mode 2
                        // writes to this category's id.
                        AdminCategorie.this.selectedCategorie = categorie;
                        AdminCategorie.this.showEditCategorieDialog(categorie);
                    }
                });
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The sheet's add button uses this category's id as the parent of new
                        // level-2 entries.
                        AdminCategorie.this.selectedCategorie = categorie;
                        AdminCategorie.this.showNiveau2Sheet(categorie);
                    }
                });
                holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdminCategorie.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle("Suppression");
                        builder.setMessage("Etes vous sure de supprimer la catégorie " + categorie.getNom() + "?");
                        builder.setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A new progress dialog replaces the field's previous one; the
                                // success listener or writeFailureListener closes it.
                                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Suppression en cours...");
                                AdminCategorie.this.loadingDialog.show();
                                // Only this one level-1 document is deleted; level-2 documents
                                // whose parent field holds its id are left as they are by this
                                // call.
                                firestore.collection(CurrentSession.currentUser.getPays())
                                        .document("Categorie")
                                        .collection("Niveau1")
                                        .document(categorie.getId())
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                AdminCategorie.this.loadingDialog.dismiss();
                                                Toast.makeText(
                                                        AdminCategorie.this,
                                                        "Catégorie supprimée...",
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        }).addOnFailureListener(AdminCategorie.this.writeFailureListener);
                            }
                        });
                        // A null listener lets "Non" just close the dialog without doing anything.
                        builder.setNegativeButton("Non", null);
                        builder.show();
                        // The long press is consumed, so releasing does not also click the row.
                        return true;
                    }
                });
                // Hides the loading view on every bind; after the first row it has no further
                // effect.
                AdminCategorie.this.findViewById(R.id.llay_chargement).setVisibility(View.GONE);
            }

            @Override
            public CategorieHolder onCreateViewHolder(ViewGroup group, int viewType) {
                // Inflating against the parent with attach false gives the row the RecyclerView's
                // layout params while leaving the attach to the RecyclerView.
                View view = LayoutInflater.from(AdminCategorie.this).inflate(R.layout.ligne_categorie, group, false);
                return new CategorieHolder(view);
            }
        };
        categorieRecycler.setLayoutManager(new LinearLayoutManager(this));
        categorieRecycler.setAdapter(adapter);
        // Starts the snapshot listener; rows appear and change as the store changes, without any
        // reload.
        adapter.startListening();
    }

    /**
     * Lists the level-2 documents whose parent field equals the given category's id, oldest first
     * by timestamp, inside the current bottom sheet.
     */
    private void setupNiveau2List(Categorie categorie) {
        Query query = firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau2")
                .whereEqualTo("parent", categorie.getId())
                .orderBy("timestamp");
        FirestoreRecyclerOptions.Builder<Categorie> builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Categorie.class);
        FirestoreRecyclerOptions<Categorie> options = builder.build();
        FirestoreRecyclerAdapter<Categorie, CategorieHolder> adapter = new FirestoreRecyclerAdapter<Categorie, CategorieHolder>(
                options
        ) {
            // Called after every snapshot, including an empty one, so the sheet's progress bar
            // goes away even for a category with no children.
            @Override
            public void onDataChanged() {
                AdminCategorie.this.subProgressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onBindViewHolder(final CategorieHolder holder, int position, final Categorie categorie) {
                holder.nomView.setText(categorie.getNom());
                RequestBuilder<Drawable> image = null;
                // Level-2 rows always show the default icon; the document's image field is not
                // used here.
                image = Glide.with(AdminCategorie.this.getApplicationContext()).load(R.drawable.ic_categorie);
                image.into(holder.iconView);
                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens a new sheet on top; the sheet, list and progress bar fields then
                        // point at the level-3 sheet, while this sheet's own adapter keeps
                        // listening until it is dismissed.
                        AdminCategorie.this.selectedCategorie = categorie;
                        AdminCategorie.this.showNiveau3Sheet(categorie);
                    }
                });
                holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdminCategorie.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle("Suppression");
                        builder.setMessage("Etes vous sure de supprimer la catégorie " + categorie.getNom() + "?");
                        builder.setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Suppression en cours...");
                                AdminCategorie.this.loadingDialog.show();
                                // Deletes only this level-2 document; level-3 entries pointing at
                                // it stay.
                                AdminCategorie.this.firestore
                                        .collection(CurrentSession.currentUser.getPays())
                                        .document("Categorie")
                                        .collection("Niveau2")
                                        .document(categorie.getId())
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                AdminCategorie.this.loadingDialog.dismiss();
                                                Toast.makeText(
                                                        AdminCategorie.this,
                                                        "Catégorie supprimée...",
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        }).addOnFailureListener(AdminCategorie.this.writeFailureListener);
                            }
                        });
                        builder.setNegativeButton("Non", null);
                        builder.show();
                        return true;
                    }
                });
                AdminCategorie.this.subProgressBar.setVisibility(View.GONE);
            }

            @Override
            public CategorieHolder onCreateViewHolder(ViewGroup group, int viewType) {
                View view = LayoutInflater.from(AdminCategorie.this).inflate(R.layout.ligne_categorie, group, false);
                return new CategorieHolder(view);
            }
        };
        // The list's height follows its content, which changes as documents arrive or are deleted.
        subCategorieRecycler.setHasFixedSize(false);
        subCategorieRecycler.setLayoutManager(new LinearLayoutManager(this));
        subCategorieRecycler.setAdapter(adapter);
        adapter.startListening();
        // The sheet's list stops following the store once the sheet is closed.
        subCategorieSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The adapter is captured from this call, so dismissing an older sheet stops its
                // own list, not the current one.
                adapter.stopListening();
            }
        });
    }

    /**
     * Same pattern as level 2 but for Niveau3 children of the given level-2 entry; these rows have
     * no tap action, only long-press delete.
     */
    private void setupNiveau3List(Categorie categorie) {
        Query query = firestore
                .collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau3")
                .whereEqualTo("parent", categorie.getId())
                .orderBy("timestamp");
        FirestoreRecyclerOptions.Builder<Categorie> builder = new FirestoreRecyclerOptions.Builder<>();
        builder.setQuery(query, Categorie.class);
        FirestoreRecyclerOptions<Categorie> options = builder.build();
        FirestoreRecyclerAdapter<Categorie, CategorieHolder> adapter = new FirestoreRecyclerAdapter<Categorie, CategorieHolder>(
                options
        ) {
            @Override
            public void onDataChanged() {
                AdminCategorie.this.subProgressBar.setVisibility(View.GONE);
            }

            @Override
            protected void onBindViewHolder(final CategorieHolder holder, int position, final Categorie categorie) {
                holder.nomView.setText(categorie.getNom());
                RequestBuilder<Drawable> image = null;
                image = Glide.with(AdminCategorie.this.getApplicationContext()).load(R.drawable.ic_categorie);
                image.into(holder.iconView);
                // No click listener is set, so level 3 is the deepest level this screen opens.
                holder.clickLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(AdminCategorie.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle("Suppression");
                        builder.setMessage("Etes vous sure de supprimer la catégorie " + categorie.getNom() + "?");
                        builder.setPositiveButton("Supprimer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Suppression en cours...");
                                AdminCategorie.this.loadingDialog.show();
                                // Deletes just this level-3 document.
                                AdminCategorie.this.firestore
                                        .collection(CurrentSession.currentUser.getPays())
                                        .document("Categorie")
                                        .collection("Niveau3")
                                        .document(categorie.getId())
                                        .delete()
                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                            @Override
                                            public void onSuccess(Void aVoid) {
                                                AdminCategorie.this.loadingDialog.dismiss();
                                                Toast.makeText(
                                                        AdminCategorie.this,
                                                        "Catégorie supprimée...",
                                                        Toast.LENGTH_SHORT
                                                ).show();
                                            }
                                        }).addOnFailureListener(AdminCategorie.this.writeFailureListener);
                            }
                        });
                        builder.setNegativeButton("Non", null);
                        builder.show();
                        return true;
                    }
                });
                AdminCategorie.this.subProgressBar.setVisibility(View.GONE);
            }

            @Override
            public CategorieHolder onCreateViewHolder(ViewGroup group, int viewType) {
                View view = LayoutInflater.from(AdminCategorie.this).inflate(R.layout.ligne_categorie, group, false);
                return new CategorieHolder(view);
            }
        };
        subCategorieRecycler.setHasFixedSize(false);
        subCategorieRecycler.setLayoutManager(new LinearLayoutManager(this));
        subCategorieRecycler.setAdapter(adapter);
        adapter.startListening();
        // The sheet's list stops following the store once the sheet is closed.
        subCategorieSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                adapter.stopListening();
            }
        });
    }

    /**
     * Asks any app that handles GET_CONTENT for an image; the result arrives in onActivityResult
     * under request code 654, which must match the value checked there.
     */
    private void pickImage() {
        Intent i = new Intent();
        i.setAction("android.intent.action.GET_CONTENT");
        i.setType("image/*");
        startActivityForResult(i, 654);
    }

    private void bindViews() {
        // Views and the Firestore instance are bound here, so this runs before the listeners and
        // the list that use them.
        this.addButton = findViewById(R.id.fab);
        this.categorieRecycler = findViewById(R.id.recycler_categorie);
        this.firestore = FirebaseFirestore.getInstance();
    }

    // Mode 2 updates the selected category, any other mode creates the document under categorieId
    final void saveCategorie(final int mode) {
        // The same map serves both branches: id, nom, image (imageUrl, possibly null) and a
        // server-side timestamp, so an edit also replaces the stored timestamp.
        Map<String, Object> catData = new HashMap();
        catData.put("id", this.categorieId);
        catData.put("nom", this.categorieNom);
        catData.put("image", this.imageUrl);
        catData.put("timestamp", FieldValue.serverTimestamp());
        Task<Void> task = null;
        OnSuccessListener<Void> listener = null;
        // Mode 2 targets selectedCategorie's id rather than categorieId; on both edit paths the
        // two hold the same id, because the edit dialog and uploadImage(2) copy it over first.
        if (mode == 2) {
            // update changes only the fields in the map and leaves any other fields of the
            // document in place.
            task = this.firestore
                    .collection(CurrentSession.currentUser.getPays())
                    .document("Categorie")
                    .collection("Niveau1")
                    .document(this.selectedCategorie.getId())
                    .update(catData);
            listener = new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AdminCategorie.this.loadingDialog.dismiss();
                    Toast.makeText(AdminCategorie.this, "Enrégistrement terminé...", Toast.LENGTH_SHORT).show();
                }
            };
        } else {
            DocumentReference docRef = this.firestore
                    .collection(CurrentSession.currentUser.getPays())
                    .document("Categorie")
                    .collection("Niveau1")
                    .document(this.categorieId);
            // set writes the whole document at categorieId, creating it if it does not exist.
            task = docRef.set(catData);
            listener = new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    AdminCategorie.this.loadingDialog.dismiss();
                    Toast.makeText(AdminCategorie.this, "Enrégistrement terminé...", Toast.LENGTH_SHORT).show();
                }
            };
        }
        // Both branches share writeFailureListener, which closes the same loadingDialog.
        task.addOnSuccessListener(listener).addOnFailureListener(this.writeFailureListener);
    }

    /**
     * Fixes the document id before uploading so the image file can be named after it, then hands
     * the rest to the listener chain; for example, a new category whose generated id is abc is
     * stored at {pays}/CategorieImages/abc.jpg, and its document is then written at Niveau1/abc.
     */
    private void uploadImage(int mode) {
        // document() generates a new id on the device without a network round trip; nothing is
        // written until saveCategorie runs.
        this.categorieId = mode == 2
                ? this.selectedCategorie.getId()
                : this.firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("Categorie")
                        .collection("Niveau1")
                        .document()
                        .getId();
        StorageReference storageRef = FirebaseStorage.getInstance()
                .getReference()
                .child(CurrentSession.currentUser.getPays())
                .child("CategorieImages")
                .child(this.categorieId + ".jpg");
        // Uploads the content behind the URI picked in the current dialog.
        UploadTask uploadTask = storageRef.putFile(this.imageUri);
        // On success the chain fetches the download URL and ends in saveCategorie with this same
        // mode.
        uploadTask.addOnSuccessListener(new CategorieImageUploadListener(this, uploadTask, storageRef, mode));
        // If the upload fails, no Firestore write happens; the error is shown and the dialog
        // closed.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                AdminCategorie.this.loadingDialog.dismiss();
                Toast.makeText(
                        AdminCategorie.this.getApplicationContext(),
                        "Erreur: " + exception.getMessage(),
                        Toast.LENGTH_SHORT
                ).show();
            }
        });
    }

    private void setupListeners() {
        // The back arrow just finishes this screen; onDestroy then stops the level-1 listener.
        findViewById(R.id.iv_backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdminCategorie.this.finish();
            }
        });
        // The floating button opens the level-1 add dialog.
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AdminCategorie.this.showAddCategorieDialog();
            }
        });
    }

    /**
     * Builds a fresh sheet each time and keeps it, its list and its progress bar in fields so
     * setupNiveau2List and the add dialog can reach them; the list is attached before show.
     */
    private void showNiveau2Sheet(final Categorie categorie) {
        this.subCategorieSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        this.subCategorieSheet.setContentView(R.layout.sheet_sous_categorie);
        this.subCategorieRecycler = this.subCategorieSheet.findViewById(R.id.recycler_categorie_sous);
        TextView tvTitle = this.subCategorieSheet.findViewById(R.id.tv_title);
        ImageView ivAdd = this.subCategorieSheet.findViewById(R.id.iv_add);
        this.subProgressBar = this.subCategorieSheet.findViewById(R.id.progress_bar_sous);
        tvTitle.setText(categorie.getNom());
        // The close button keeps this copy, so it dismisses this sheet even after the fields move
        // to a level-3 sheet.
        final BottomSheetDialog sheet = this.subCategorieSheet;
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sheet.dismiss();
            }
        });
        // The layout hides iv_add_cat (the client sheets share it); both admin sheets show it.
        this.subCategorieSheet.findViewById(R.id.iv_add_cat).setVisibility(View.VISIBLE);
        // Adds a level-2 entry under the category this sheet was opened for.
        this.subCategorieSheet.findViewById(R.id.iv_add_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminCategorie.this.showAddNiveau2Dialog(categorie);
            }
        });
        // Tints the spinner with colorPrimary; MULTIPLY blends the color into the drawable's own
        // pixels.
        this.subProgressBar
                .getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        // The list is attached before show, so the sheet opens with its spinner running until the
        // first snapshot.
        setupNiveau2List(categorie);
        this.subCategorieSheet.show();
    }

    /**
     * Same build as the level-2 sheet, with a level-3 list and add dialog for the given level-2
     * entry.
     */
    private void showNiveau3Sheet(final Categorie categorie) {
        this.subCategorieSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        this.subCategorieSheet.setContentView(R.layout.sheet_sous_categorie);
        this.subCategorieRecycler = this.subCategorieSheet.findViewById(R.id.recycler_categorie_sous);
        TextView tvTitle = this.subCategorieSheet.findViewById(R.id.tv_title);
        ImageView ivAdd = this.subCategorieSheet.findViewById(R.id.iv_add);
        this.subProgressBar = this.subCategorieSheet.findViewById(R.id.progress_bar_sous);
        tvTitle.setText(categorie.getNom());
        ivAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the field when tapped, so it dismisses whatever sheet is current then,
                // which is this one unless another sheet was opened since.
                AdminCategorie.this.subCategorieSheet.dismiss();
            }
        });
        this.subCategorieSheet.findViewById(R.id.iv_add_cat).setVisibility(View.VISIBLE);
        this.subCategorieSheet.findViewById(R.id.iv_add_cat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds a level-3 entry under the level-2 entry this sheet shows.
                AdminCategorie.this.showAddNiveau3Dialog(categorie);
            }
        });
        this.subProgressBar
                .getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        setupNiveau3List(categorie);
        this.subCategorieSheet.show();
    }

    /**
     * Collects a name and an optional image for a new level-1 category, then either uploads first
     * or saves directly.
     */
    private void showAddCategorieDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_categorie_add_icon, null);
        TextView validerBtn = customLayout.findViewById(R.id.tv_enregistrer);
        final EditText categorieEdit = customLayout.findViewById(R.id.et_categorie);
        // Rebinds the preview to this dialog's view so onActivityResult shows the pick here.
        this.imagePreview = customLayout.findViewById(R.id.iv_inputImage);
        // A new category starts with no image; an earlier pick or upload does not carry over.
        this.imageUri = null;
        this.imageUrl = null;
        builder.setView(customLayout);
        final AlertDialog dialog = builder.create();
        this.imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminCategorie.this.pickImage();
            }
        });
        validerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a name of only spaces, such as "   ", becomes "" and is rejected
                // below.
                AdminCategorie.this.categorieNom = categorieEdit.getText().toString().trim();
                if (TextUtils.isEmpty(AdminCategorie.this.categorieNom)) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner la catégorie...",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                // The dialog closes only after the name passes, so an empty name leaves it open
                // with its contents.
                dialog.dismiss();
                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Enrégistrement en cours...");
                AdminCategorie.this.loadingDialog.show();
                // A picked image goes through uploadImage(1), which generates the document id
                // itself.
                if (AdminCategorie.this.imageUri != null) {
                    AdminCategorie.this.uploadImage(1);
                    return;
                }
                // Without an image the id is generated here, since saveCategorie writes under
                // categorieId.
                AdminCategorie.this.categorieId = AdminCategorie.this.firestore.collection(CurrentSession.currentUser.getPays())
                        .document("Categorie")
                        .collection("Niveau1")
                        .document()
                        .getId();
                // Without an upload, "image" is written empty.
                AdminCategorie.this.saveCategorie(1);
            }
        });
        // A touch outside does not close the dialog, so a stray tap does not discard what was
        // typed.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Same layout as the add dialog, prefilled with the category's name; saving always uses mode 2
     * on the selected category.
     */
    private void showEditCategorieDialog(Categorie categorie) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_categorie_add_icon, null);
        TextView validerBtn = customLayout.findViewById(R.id.tv_enregistrer);
        final EditText categorieEdit = customLayout.findViewById(R.id.et_categorie);
        this.imagePreview = customLayout.findViewById(R.id.iv_inputImage);
        categorieEdit.setText(categorie.getNom());
        // The edit starts from the category's own image until a new one is picked.
        this.imageUri = null;
        this.imageUrl = categorie.getImage();
        builder.setView(customLayout);
        final AlertDialog dialog = builder.create();
        this.imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminCategorie.this.pickImage();
            }
        });
        validerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdminCategorie.this.categorieNom = categorieEdit.getText().toString().trim();
                if (TextUtils.isEmpty(AdminCategorie.this.categorieNom)) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner la catégorie...",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                dialog.dismiss();
                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Enrégistrement en cours...");
                AdminCategorie.this.loadingDialog.show();
                // A new image is uploaded under the same id before the update writes its URL.
                if (AdminCategorie.this.imageUri != null) {
                    AdminCategorie.this.uploadImage(2);
                    return;
                }
                // Without a new image the document keeps its id and its own image.
                AdminCategorie.this.categorieId = AdminCategorie.this.selectedCategorie.getId();
                AdminCategorie.this.saveCategorie(2);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adds a level-2 entry with a name and a whole-number price under the given level-1 category.
     */
    private void showAddNiveau2Dialog(final Categorie categorie) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_categorie_add, null);
        TextView validerBtn = customLayout.findViewById(R.id.tv_enregistrer);
        final EditText categorieEdit = customLayout.findViewById(R.id.et_categorie);
        final EditText prixEdit = customLayout.findViewById(R.id.et_prix);
        builder.setView(customLayout);
        final AlertDialog dialog = builder.create();
        validerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomStr = categorieEdit.getText().toString().trim();
                String prixStr = prixEdit.getText().toString().trim();
                // Checks run in order: name, then price present, then price format; only the first
                // failing check shows its message.
                if (TextUtils.isEmpty(nomStr)) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner la prestation...",
                            Toast.LENGTH_SHORT
                    ).show();
                } else if (TextUtils.isEmpty(prixStr)) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner le prix...",
                            Toast.LENGTH_SHORT
                    ).show();
                } else if (!prixStr.matches("[0-9]{1,9}")) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner un prix entier valide...",
                            Toast.LENGTH_SHORT
                    ).show();
                } else {
                    dialog.dismiss();
                    AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Enrégistrement en cours...");
                    AdminCategorie.this.loadingDialog.show();
                    // Generates the id first so it can be stored inside the document as well as
                    // used as its key.
                    String id = AdminCategorie.this.firestore
                            .collection(CurrentSession.currentUser.getPays())
                            .document("Categorie")
                            .collection("Niveau2")
                            .document()
                            .getId();
                    Map<String, Object> catData = new HashMap();
                    catData.put("id", id);
                    catData.put("nom", nomStr);
                    // The parent id is the field the level-2 list filters on.
                    catData.put("parent", categorie.getId());
                    // Stores a copy of the parent's name as it is at this moment; a later rename
                    // does not update it here.
                    catData.put("parentNom", categorie.getNom());
                    // The price was checked above to be a whole number of at most nine digits.
                    catData.put("prix", Integer.parseInt(prixStr));
                    catData.put("timestamp", FieldValue.serverTimestamp());
                    AdminCategorie.this.firestore
                            .collection(CurrentSession.currentUser.getPays())
                            .document("Categorie")
                            .collection("Niveau2")
                            .document(id)
                            .set(catData)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    AdminCategorie.this.loadingDialog.dismiss();
                                    // Closes the sheet on success; its dismiss listener then stops
                                    // that sheet's list.
                                    AdminCategorie.this.subCategorieSheet.dismiss();
                                    Toast.makeText(
                                            AdminCategorie.this.getApplicationContext(),
                                            "Enrégistrement terminé...",
                                            Toast.LENGTH_SHORT
                                    ).show();
                                }
                            }).addOnFailureListener(AdminCategorie.this.writeFailureListener);
                }
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Adds a level-3 entry with just a name and parent; unlike level 2 there is no price, no
     * parentNom, and the sheet stays open after saving.
     */
    private void showAddNiveau3Dialog(final Categorie categorie) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View customLayout = LayoutInflater.from(this).inflate(R.layout.dialog_categorie_add, null);
        TextView validerBtn = customLayout.findViewById(R.id.tv_enregistrer);
        final EditText categorieEdit = customLayout.findViewById(R.id.et_categorie);
        builder.setView(customLayout);
        final AlertDialog dialog = builder.create();
        validerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nomStr = categorieEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nomStr)) {
                    Toast.makeText(
                            AdminCategorie.this.getApplicationContext(),
                            "Veuillez renseigner la catégorie...",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                dialog.dismiss();
                AdminCategorie.this.loadingDialog = AppUtils.createProgressDialog(AdminCategorie.this, "Enrégistrement en cours...");
                AdminCategorie.this.loadingDialog.show();
                String id = AdminCategorie.this.firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("Categorie")
                        .collection("Niveau3")
                        .document()
                        .getId();
                Map<String, Object> catData = new HashMap();
                catData.put("id", id);
                catData.put("nom", nomStr);
                // The parent id is the field the level-3 list filters on.
                catData.put("parent", categorie.getId());
                catData.put("timestamp", FieldValue.serverTimestamp());
                AdminCategorie.this.firestore
                        .collection(CurrentSession.currentUser.getPays())
                        .document("Categorie")
                        .collection("Niveau3")
                        .document(id)
                        .set(catData)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                AdminCategorie.this.loadingDialog.dismiss();
                                Toast.makeText(
                                        AdminCategorie.this.getApplicationContext(),
                                        "Enrégistrement terminé...",
                                        Toast.LENGTH_SHORT
                                ).show();
                            }
                        }).addOnFailureListener(AdminCategorie.this.writeFailureListener);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imagePreview is set by whichever icon dialog launched the
        // picker, since pickImage is reachable only from there.
        if (requestCode == 654 && resultCode == RESULT_OK && data != null) {
            this.imageUri = data.getData();
            // The preview shows the local file; nothing is uploaded until the dialog is confirmed.
            this.imagePreview.setImageURI(this.imageUri);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.admin_categorie);
        // bindViews runs first because setupListeners uses addButton and setupCategorieList uses
        // the Firestore instance.
        bindViews();
        setupListeners();
        setupCategorieList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The level-1 list stops following the store when the screen goes.
        ((FirestoreRecyclerAdapter) this.categorieRecycler.getAdapter()).stopListening();
    }
}
