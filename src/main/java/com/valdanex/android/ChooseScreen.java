/*
 * Lets a signed-in user either continue as a regular user or register as a hairdresser, depending
 * on the registration state stored in their Firestore user document. A registration sheet collects
 * the hairdresser type, a name, a city and district picked from Realtime Database lists, a map
 * location passed back through CurrentSession, payment and union choices, and three camera photos.
 * On submit, the photos go to the Photo* listener classes, which chain the Storage uploads, write
 * each download URL back into imageUrl1 to imageUrl3, and end by calling saveCoiffeur. Before each
 * navigation, the chosen user type is kept in the "online_data" preferences.
 */
package com.valdanex.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.adapter.CategorieListAdapter;
import com.valdanex.android.model.Categorie;
import com.valdanex.android.model.Users;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ChooseScreen extends AppCompatActivity {

    private DatabaseReference database;
    private ProgressBar progressBar;
    private RecyclerView categoryRecycler;
    private ArrayList<Categorie> allCategories;
    private ArrayList<Categorie> filteredCategories;
    private CategorieListAdapter categoryAdapter;
    private TextView coiffeurTypeText;
    private CardView salonCard;
    private ImageView localisationIcon;
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;
    /**
     * JPEG bytes of each captured photo, null until the camera returns one. All three must be set
     * before submit, and reopening the registration sheet does not clear them.
     */
    private byte[] photo1Bytes;
    private byte[] photo2Bytes;
    private byte[] photo3Bytes;
    /**
     * Slot (1 to 3) whose thumbnail was tapped last, read by onActivityResult to decide where the
     * returned photo goes. With 0, no slot matches and the result is dropped.
     */
    private int photoIndex = 0;

    private RadioButton immediatRadio;
    private RadioButton moisRadio;
    private RadioButton ouiRadio;
    private RadioButton nonRadio;

    private String coiffeurType;
    private String coiffeurName;
    private String syndicatName;
    private String ville;
    private TextView villeText;
    private String quartier;
    /**
     * Stays null until onResume takes a location from CurrentSession. Submit is refused while
     * latitude is null, and saveCoiffeur needs both coordinates to build the geohash.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Package-private so the Photo*UrlContinuation and Photo*UrlListener classes can store the
     * download URLs that saveCoiffeur writes as image1 to image3.
     */
    String imageUrl1;
    String imageUrl2;
    String imageUrl3;
    private Users user;
    private FirebaseFirestore firestore;
    private StorageReference storageReference;
    private FirebaseAuth auth;
    /**
     * Shared with the photo failure listeners, which dismiss it when an upload or URL lookup
     * fails. It is replaced each time a loading step starts.
     */
    AlertDialog loadingDialog;
    private BottomSheetDialog locationSheet;
    private TextView quartierText;
    /**
     * Each uploadPhotoN replaces this before attaching listeners, and the matching
     * Photo*UploadListener reads it back in onSuccess to chain the URL lookup. The next upload
     * starts only after that lookup finishes, so the field still holds the task that fired.
     */
    UploadTask uploadTask;

    private void initFirebase() {
        firestore = FirebaseFirestore.getInstance();
        auth = FirebaseAuth.getInstance();
        database = FirebaseDatabase.getInstance().getReference();
        // The category lists are created here, so initFirebase must run before any location sheet
        // loads or filters entries.
        allCategories = new ArrayList<>();
        filteredCategories = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstatnceState) {
        super.onCreate(savedInstatnceState);
        setContentView(R.layout.choose_screen);
        AppUtils.loadUserSession(this);
        initFirebase();
        bindMainButtons();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A location picked on the map screen is taken over once, then cleared
        if (com.valdanex.android.settings.CurrentSession.currentLocalisation != null) {
            latitude = com.valdanex.android.settings.CurrentSession.currentLocalisation.getLatitude();
            longitude = com.valdanex.android.settings.CurrentSession.currentLocalisation.getLongitude();
            if (localisationIcon != null) {
                localisationIcon.setVisibility(View.VISIBLE);
            }
            com.valdanex.android.settings.CurrentSession.currentLocalisation = null;
        }else{
            // With no new pick, the icon is hidden only if no location was ever taken, so a
            // location chosen earlier keeps it shown.
            if (localisationIcon != null && latitude == null) {
                localisationIcon.setVisibility(View.GONE);
            }
        }
    }

    private void bindMainButtons() {
        findViewById(R.id.cv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the Firestore read in checkCoiffeurStatus completes,
                // whether it succeeds or fails.
                loadingDialog = AppUtils.createProgressDialog(ChooseScreen.this, "Chargement en cours...");
                loadingDialog.show();
                checkCoiffeurStatus("Coiffeur");
            }
        });
        findViewById(R.id.cv_connection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores "Users" under the "userType" key; finish then removes this screen so back
                // does not return here.
                saveUserType("Users");
                startActivity(new Intent(getApplicationContext(), MainMenu.class));
                finish();
            }
        });
    }

    private void checkCoiffeurStatus(final String userType) {
        // Reads {pays}/Users/UsersCollection/{uid}, taking the country from the session user and
        // the uid from FirebaseAuth, then routes by the coiffeurValidate field.
        firestore.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection").document(auth.getCurrentUser().getUid()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(Task<DocumentSnapshot> task) {
                        loadingDialog.dismiss();
                        // On a failed read, the error is shown and the user stays on this screen.
                        if (task.getException() != null) {
                            Toast.makeText(getApplicationContext(), "ErreurSnap: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        user = task.getResult().toObject(Users.class);
                        // The field is unset until saveCoiffeur writes "Pending", so a null value
                        // opens the registration sheet. A value other than "Pending" or "Validate"
                        // leads to no navigation at all.
                        if (user.getCoiffeurValidate() == null) {
                            showInscriptionSheet();
                        } else if (user.getCoiffeurValidate().equals("Pending")) {
                            saveUserType("Pending");
                            startActivity(new Intent(getApplicationContext(), MainCoiffeurPending.class));
                            finish();
                        } else if (user.getCoiffeurValidate().equals("Validate")) {
                            // userType here is "Coiffeur", passed in by the registration button,
                            // and is stored under the "userType" key.
                            saveUserType(userType);
                            startActivity(new Intent(getApplicationContext(), MainMenuCoiffeur.class));
                            finish();
                        }
                    }
                });
    }

    /**
     * Uploads the first photo to {pays}/UsersImages/{uid}.jpg; the other two use {uid}2.jpg and
     * {uid}3.jpg in the same folder. PhotoOneUploadListener fetches the download URL and then
     * calls saveCoiffeur.
     */
    final void uploadPhoto1() {
        storageReference = FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays())
                .child("UsersImages");
        StorageReference photoRef = storageReference.child(auth.getCurrentUser().getUid() + ".jpg");
        uploadTask = photoRef.putBytes(photo1Bytes);
        uploadTask.addOnSuccessListener(new PhotoOneUploadListener(this, photoRef));
        // A failed upload stops the chain here: the dialog closes, the remaining steps are
        // skipped, and the captured bytes stay in place for another submit.
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by PhotoThreeUrlListener once imageUrl3 is stored; PhotoTwoUrlListener continues with
     * uploadPhoto1.
     */
    final void uploadPhoto2() {
        storageReference = FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays())
                .child("UsersImages");
        StorageReference photoRef = storageReference.child(auth.getCurrentUser().getUid() + "2.jpg");
        uploadTask = photoRef.putBytes(photo2Bytes);
        uploadTask.addOnSuccessListener(new PhotoTwoUploadListener(this, photoRef));
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called first from the submit button; PhotoThreeUrlListener continues with uploadPhoto2.
     * Because each user has a fixed file name, a later submit replaces the earlier file.
     */
    private void uploadPhoto3() {
        storageReference = FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays())
                .child("UsersImages");
        StorageReference photoRef = storageReference.child(auth.getCurrentUser().getUid() + "3.jpg");
        uploadTask = photoRef.putBytes(photo3Bytes);
        uploadTask.addOnSuccessListener(new PhotoThreeUploadListener(this, photoRef));
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes both documents in one WriteBatch, so they are committed together or not at all. The
     * existing user document gets the hairdresser fields, and a Barber document keyed by the same
     * uid is created or replaced. It needs latitude, longitude and imageUrl1 to imageUrl3 filled,
     * which the submit checks and the upload chain provide.
     */
    final void saveCoiffeur() {
        HashMap<String, Object> updateData = new HashMap<>();
        WriteBatch batch = firestore.batch();
        updateData.put("coiffeur", coiffeurName);
        updateData.put("coiffeurType", coiffeurType);
        // Server timestamps are filled in by Firestore at commit time, not taken from the device
        // clock.
        updateData.put("timestampCoiffeur", FieldValue.serverTimestamp());
        updateData.put("coiffeurValidate", "Pending");
        // update, unlike set, makes the whole batch fail if the user document does not exist.
        batch.update(firestore.collection(CurrentSession.currentUser.getPays())
                        .document("Users").collection("UsersCollection")
                        .document(auth.getCurrentUser().getUid())
                , updateData);
        HashMap<String, Object> userData = new HashMap<>();
        userData.put("uid", auth.getCurrentUser().getUid());
        userData.put("nom", CurrentSession.currentUser.getNom());
        // The session name is split on single spaces before AppUtils.searchKeywords builds the
        // search list.
        userData.put("nom_search", AppUtils.searchKeywords(CurrentSession.currentUser.getNom().split(" ")));
        userData.put("phone", CurrentSession.currentUser.getPhone());
        userData.put("pays", CurrentSession.currentUser.getPays());
        userData.put("coiffeur", coiffeurName);
        // Name, city and district are joined and split into words. For example, "Salon A" with
        // city "V" and district "Q" gives the words Salon, A, V and Q.
        userData.put("coiffeur_search", AppUtils.searchKeywords((coiffeurName + " " + ville + " " + quartier).split(" ")));
        userData.put("coiffeurType", coiffeurType);
        userData.put("coiffeurValidate", "Pending");
        // The geohash is computed from the picked map location and stored beside the raw
        // coordinates.
        userData.put("user_geohash", GeoFireUtils.getGeoHashForLocation(
                new GeoLocation(latitude, longitude)
        ));
        userData.put("user_latitude", latitude);
        userData.put("user_longitude", longitude);
        // The sale count and all star counters start at zero for a new entry.
        Integer zero = 0;
        userData.put("sale", zero);
        userData.put("timestamp", FieldValue.serverTimestamp());
        userData.put("star", zero);
        userData.put("star1", zero);
        userData.put("star2", zero);
        userData.put("star3", zero);
        userData.put("star4", zero);
        userData.put("star5", zero);
        userData.put("ville", ville);
        userData.put("quartier", quartier);
        userData.put("image1", imageUrl1);
        userData.put("image2", imageUrl2);
        userData.put("image3", imageUrl3);
        // The submit checks require one button of each pair to be checked, so the document gets
        // both syndicat and paiement; syndicatNom is written only for "oui".
        if (ouiRadio.isChecked()) {
            userData.put("syndicat", true);
            userData.put("syndicatNom", syndicatName);
        } else if (nonRadio.isChecked()) {
            userData.put("syndicat", false);
        }
        if (immediatRadio.isChecked()) {
            userData.put("paiement", "Immediat");
        } else if (moisRadio.isChecked()) {
            userData.put("paiement", "Mois");
        }
        // set replaces any existing Barber document for this uid, so a repeated registration
        // overwrites the earlier entry.
        batch.set(firestore.collection(CurrentSession.currentUser.getPays())
                        .document("Barber").collection("BarberCollection")
                        .document(auth.getCurrentUser().getUid())
                , userData);
        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                loadingDialog.dismiss();
                // Navigation happens only when the user acknowledges the message; "Pending" is
                // stored under the "activity" key before the pending screen opens.
                AppUtils.showMessage(ChooseScreen.this, "Réussi",
                        "Demande d'incription envoyée. vous recevrai une notification lorsque votre demande sera validée..."
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                saveUserType("Pending");
                                startActivity(new Intent(getApplicationContext(), MainCoiffeurPending.class));
                                finish();
                            }
                        });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                // On a failed commit, neither document changes; the error is shown and the filled
                // registration sheet stays open.
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Une erreur s'est produite..." + "\n" +
                        exception.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * "Pending" is written under "activity" and any other value under "userType", so a pending
     * state never overwrites the stored user type. apply updates the in-memory preferences at once
     * and writes to disk in the background, so navigation can follow immediately.
     */
    private void saveUserType(String userType) {
        SharedPreferences.Editor editor = getSharedPreferences(
                "online_data",
                Context.MODE_PRIVATE).edit();
        if(userType.equals("Pending")){
            editor.putString("activity", userType);
        }else{
            editor.putString("userType", userType);
        }
        editor.apply();
    }

    /**
     * Each choice sets coiffeurType, shows it on the registration sheet and toggles the salon
     * card: visible for "Salon de coiffure", hidden for "Particulier", whose name is taken from
     * the session at submit.
     */
    private void showCoiffeurTypeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = getLayoutInflater().inflate(R.layout.dialog_coiffeur_type, null);
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        layout.findViewById(R.id.cv_salon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                coiffeurType = "Salon de coiffure";
                coiffeurTypeText.setText(coiffeurType);
                salonCard.setVisibility(View.VISIBLE);
            }
        });
        layout.findViewById(R.id.cv_particulier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                coiffeurType = "Particulier";
                coiffeurTypeText.setText(coiffeurType);
                salonCard.setVisibility(View.GONE);
            }
        });
        // Outside taps are ignored. The transparent window background lets the layout's own card
        // shape show instead of the default dialog frame.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * Builds a fresh sheet on each call and points the categoryRecycler and progressBar fields at
     * its views, which loadCategories and populateCategories use later. The caller passes "ville"
     * for cities and anything else for districts; that choice sets the database path to "Ville" or
     * "Quartier", and the same word goes to the filter and the list.
     */
    private void showLocationSheet(String locationType){
        locationSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        locationSheet.setContentView(R.layout.sheet_ville_quartier);
        categoryRecycler = locationSheet.findViewById(R.id.recycler_categorie_sous);
        EditText etSearch = locationSheet.findViewById(R.id.et_search);
        progressBar = locationSheet.findViewById(R.id.progress_bar_sous);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
                PorterDuff.Mode.MULTIPLY);

        String path;
        if (locationType == "ville") {
            path = "Ville";
            etSearch.setHint("Rechercher une ville...");
        } else {
            path = "Quartier";
            etSearch.setHint("Rechercher un quartier...");
        }
        // The progress bar stays visible until the first data event or a cancellation arrives.
        loadCategories(path);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the filter over allCategories as last loaded, which rebuilds
                // the list adapter.
                if (locationType == "ville") {
                    filterCategories(s.toString(), "Ville");
                } else {
                    filterCategories(s.toString(), "Quartier");
                }
            }
        });
        locationSheet.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locationSheet.dismiss();
            }
        });
        locationSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheet = (BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(ChooseScreen.this, bottomSheet);
            }
        });
        locationSheet.show();
    }

    /**
     * Listens on {pays}/VilleQuartier/{path} with addValueEventListener, so the callback runs on
     * the first load and again after every change there. Each run clears allCategories, refills it
     * in snapshot order, and shows the full list.
     */
    private void loadCategories(String path) {
        database.child(CurrentSession.currentUser.getPays())
                .child("VilleQuartier")
                .child(path)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapShot) {
                        allCategories.clear();
                        for (DataSnapshot categorieSnapShot : dataSnapShot.getChildren()) {
                            Categorie categorie = categorieSnapShot.getValue(Categorie.class);
                            allCategories.add(categorie);
                        }
                        populateCategories(allCategories, path);
                        progressBar.setVisibility(View.GONE);
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(ChooseScreen.this, "Erreur: " + databaseError.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Creates a new adapter over the given list each time, so a click resolves against that list:
     * after filtering, position 0 is the first match, not the first entry overall. A click stores
     * the name in ville or quartier according to locationType, updates the registration sheet text
     * and closes the location sheet.
     */
    private void populateCategories(final ArrayList<Categorie> categories, final String locationType) {
        categoryAdapter = new CategorieListAdapter(this, categories) {
            @Override
            public void onBindViewHolder(CategorieListViewHolder holder, final int position) {
                final Categorie categorie = categories.get(position);
                holder.name.setText(categorie.getNom());
                holder.icon.setImageResource(R.drawable.ic_place);


                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (locationType.equals("Ville")) {
                            ville = categorie.getNom();
                            villeText.setText(ville);
                        } else if (locationType.equals("Quartier")) {
                            quartier = categorie.getNom();
                            quartierText.setText(quartier);
                        }
                        locationSheet.dismiss();
                    }
                });
            }
        };
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter.notifyDataSetChanged();
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Both sides are lowercased, NFD-normalised and matched as substrings. NFD splits an accented
     * letter into base letter plus a combining mark, and the marks are dropped, so "beni" matches
     * "Béni". An empty query keeps every entry.
     */
    private void filterCategories(String query, String locationType) {
        filteredCategories.clear();
        String normalizedQuery = AppUtils.searchForm(query.trim());
        for (int i = 0; i < allCategories.size(); i++) {
            String categoryName = AppUtils.searchForm(allCategories.get(i).getNom());
            String lowerCategoryName = categoryName.toLowerCase();
            if (lowerCategoryName.contains(normalizedQuery)) {

                filteredCategories.add(allCategories.get(i));
            }
        }
        populateCategories(filteredCategories, locationType);
        categoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        categoryAdapter.notifyDataSetChanged();
        categoryRecycler.setAdapter(categoryAdapter);
    }

    /**
     * Builds the registration sheet and wires its controls to fields of this activity. Type, city
     * and district are reset on each opening, while the captured photos and the picked location
     * are kept.
     */
    private void showInscriptionSheet() {
        coiffeurType = null;
        ville = null;
        quartier = null;
        BottomSheetDialog sheet = new BottomSheetDialog(ChooseScreen.this);
        sheet.setContentView(R.layout.sheet_inscription_coiffeur);
        coiffeurTypeText = sheet.findViewById(R.id.tv_coiffeur_type);
        salonCard = sheet.findViewById(R.id.cv_salon);
        EditText etCoiffeur = sheet.findViewById(R.id.et_coiffeur);
        EditText etSyndicat = sheet.findViewById(R.id.et_syndicat);
        RadioGroup radioGroup = sheet.findViewById(R.id.radio_group);
        villeText = sheet.findViewById(R.id.tv_ville);
        quartierText = sheet.findViewById(R.id.tv_quartier);

        immediatRadio = sheet.findViewById(R.id.rb_immediat);
        moisRadio = sheet.findViewById(R.id.rb_mois);
        ouiRadio = sheet.findViewById(R.id.rb_oui);
        nonRadio = sheet.findViewById(R.id.rb_non);
        localisationIcon = sheet.findViewById(R.id.iv_localisation);
        photo1View = sheet.findViewById(R.id.iv_photo1);
        photo2View = sheet.findViewById(R.id.iv_photo2);
        photo3View = sheet.findViewById(R.id.iv_photo3);

        // Each thumbnail records its slot in photoIndex before opening the camera, so the result
        // lands in the tapped slot.
        photo1View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 1;
                openCamera();
            }
        });
        photo2View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 2;
                openCamera();
            }
        });
        photo3View.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoIndex = 3;
                openCamera();
            }
        });

        // The union name card is shown only while "oui" is checked.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (group.getCheckedRadioButtonId() == R.id.rb_oui) {
                    sheet.findViewById(R.id.cv_syndicat).setVisibility(View.VISIBLE);
                } else {
                    sheet.findViewById(R.id.cv_syndicat).setVisibility(View.GONE);
                }
            }
        });

        sheet.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sheet.dismiss();
            }
        });

        sheet.findViewById(R.id.cv_coiffeur_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoiffeurTypeDialog();
            }
        });

        sheet.findViewById(R.id.cv_ville).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationSheet("ville");
            }
        });

        sheet.findViewById(R.id.cv_quartier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationSheet("quartier");
            }
        });

        // The map screen hands its pick back through CurrentSession.currentLocalisation, which
        // onResume reads when this activity comes back to the front.
        sheet.findViewById(R.id.cv_localisation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), MainMapCourseDepart.class));
            }
        });

        sheet.findViewById(R.id.cv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coiffeurName = etCoiffeur.getText().toString().trim();
                syndicatName = etSyndicat.getText().toString().trim();
                // For "Particulier", the typed name is replaced with the session user's name, so
                // the name field only counts for salons.
                if (coiffeurType != null) {
                    if (coiffeurType.equals("Particulier")) {
                        coiffeurName = CurrentSession.currentUser.getNom();
                    }
                }
                // Checks run in a fixed order and only the first failure is reported. For example,
                // a form with no type and no photos shows only the missing-type message.
                if (coiffeurType == null) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de coiffeur...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(coiffeurName)) {
                    Toast.makeText(getApplicationContext(), "Renseigner votre nom ou le nom de votre salon...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(ville) || TextUtils.isEmpty(quartier)) {
                    Toast.makeText(getApplicationContext(), "Selectionner votre ville et quartier...", Toast.LENGTH_SHORT).show();
                } else if (latitude == null) {
                    Toast.makeText(getApplicationContext(), "Selectionner votre localisation...", Toast.LENGTH_SHORT).show();
                } else if (!immediatRadio.isChecked() && !moisRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de paiement...", Toast.LENGTH_SHORT).show();
                } else if (!ouiRadio.isChecked() && !nonRadio.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de syndicat...", Toast.LENGTH_SHORT).show();
                } else if (ouiRadio.isChecked() && TextUtils.isEmpty(syndicatName)) {
                    Toast.makeText(getApplicationContext(), "Renseigner le nom de votre syndicat...", Toast.LENGTH_SHORT).show();
                } else if (photo1Bytes == null || photo2Bytes == null || photo3Bytes == null) {
                    Toast.makeText(getApplicationContext(), "Veuillez selectionner les images...", Toast.LENGTH_SHORT).show();
                } else {
                    loadingDialog = AppUtils.createProgressDialog(ChooseScreen.this, "Veuillez patientez...");
                    loadingDialog.show();
                    // Photos are uploaded one after another (3, 2, 1); the last upload saves the registration
                    if (photo3Bytes != null) {
                        uploadPhoto3();
                    } else if (photo2Bytes != null) {
                        uploadPhoto2();
                    } else {
                        uploadPhoto1();
                    }
                }
            }
        });

        sheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheet = (BottomSheetDialog) dialogInterface;
                AppUtils.expandSheet(ChooseScreen.this, bottomSheet);
            }
        });
        sheet.show();
    }
    /**
     * On Android 6.0 and later without the camera permission, this call only requests it with code
     * 100 and returns, so the camera opens on a later tap. Otherwise it starts the capture intent
     * with request code 1888, which onActivityResult matches.
     */
    private void openCamera() {
        Intent cameraIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return;
            } else {
                cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        } else {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }
        startActivityForResult(cameraIntent, 1888);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1888 && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            byte[] bytes = baos.toByteArray();
            if (photoIndex == 1) {
                photo1Bytes = bytes;
                photo1View.setImageBitmap(photo);
            } else if (photoIndex == 2) {
                photo2Bytes = bytes;
                photo2View.setImageBitmap(photo);
            } else if (photoIndex == 3) {
                photo3Bytes = bytes;
                photo3View.setImageBitmap(photo);
            }
        }
    }
}
