/*
 * Runs the home screen. onCreate loads the session, binds views, builds the four-entry category
 * grid and starts live listeners for the user, the slides, the newest notification and the latest
 * votes; once the account is validated, the user listener also starts a barber listener. Tapping a
 * category opens a sheet of priced sub-categories that leads to ordering. The profile options lead
 * to two upload flows. A profile photo is picked from the gallery, compressed into a full image
 * and a thumbnail, and passed through the ProfileImage and ThumbImage listener classes before a
 * batch update. A barber registration collects type, name, town, map location, payment and union
 * choices plus three camera photos, uploads the photos in sequence and files one batch. Many
 * dialogs and sheets rebind shared fields, so each method acts on the sheet opened last.
 */
package com.valdanex.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valdanex.android.adapter.CategorieItemAdapter;
import com.valdanex.android.adapter.CategorieAdapter;
import com.valdanex.android.adapter.CategorieListAdapter;
import com.valdanex.android.adapter.SliderAdapter;
import com.valdanex.android.adapter.VoteAdapter;
import com.valdanex.android.coiffeur.CoiffeurCommande;
import com.valdanex.android.model.Barber;
import com.valdanex.android.model.Categorie;
import com.valdanex.android.model.CategorieItem;
import com.valdanex.android.model.Notification;
import com.valdanex.android.model.SliderItem;
import com.valdanex.android.model.Users;
import com.valdanex.android.model.Vote;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.bumptech.glide.Glide;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.firebase.geofire.GeoFireUtils;
import com.firebase.geofire.GeoLocation;
import com.github.islamkhsh.CardSliderViewPager;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Home screen activity. The Firestore listeners registered from onCreate are kept in fields and
 * removed in onDestroy, and the static instance points at the latest created screen until it is
 * destroyed.
 */
public class MainMenu extends AppCompatActivity {

    /**
     * Builds a new adapter over the given list on every call, so each search replaces the whole
     * adapter. Tapping a row stores its name as the selected city when type is "Ville" or the
     * selected district when it is "Quartier", shows it in the matching text view of the
     * registration sheet, and closes the town sheet. villeText, quartierText and townSheet must
     * already be bound by showInscriptionSheet and showVilleQuartierSheet.
     */
    private void showTownList(ArrayList<Categorie> towns, String type) {
        townAdapter = new CategorieListAdapter(this, towns) {
            @Override
            public void onBindViewHolder(CategorieListAdapter.CategorieListViewHolder holder, int position) {
                Categorie town = towns.get(position);
                holder.name.setText(town.getNom());
                holder.icon.setImageResource(R.drawable.ic_place);

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (type.equals("Ville")) {
                            selectedVille = town.getNom();
                            villeText.setText(selectedVille);
                        } else if (type.equals("Quartier")) {
                            selectedQuartier = town.getNom();
                            quartierText.setText(selectedQuartier);
                        }
                        townSheet.dismiss();
                    }
                });
            }
        };
        townList.setLayoutManager(new LinearLayoutManager(this));
        townAdapter.notifyDataSetChanged();
        townList.setAdapter(townAdapter);
    }

    /**
     * Fetches once, with no listener, the level-two categories whose parentNom equals the tapped
     * menu name, ordered by nom, into a new categories list, and then builds the adapter.
     * progressBar here is the one bound by the sheet that showSubCategorySheet opened last.
     */
    private void loadSubCategories(String type) {
        categories = new ArrayList<>();

        firestore.collection(CurrentSession.currentUser.getPays())
                .document("Categorie")
                .collection("Niveau2").whereEqualTo("parentNom", type).orderBy("nom")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                progressBar.setVisibility(View.GONE);
                if (task.isSuccessful()) {

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Categorie categorie = document.toObject(Categorie.class);

                        // Entries named exactly Coupe, Tresse or Teinte are kept out of the sheet.
                        // The comparison is case-sensitive, and every document needs a non-null
                        // nom here.
                        if (!categorie.getNom().equals("Coupe")&&
                                !categorie.getNom().equals("Tresse")&&
                                !categorie.getNom().equals("Teinte")) {
                            categories.add(categorie);
                        }
                    }
                    setupSubCategoryAdapter();

                } else {
                    // On failure no adapter is built, so the newly opened sheet keeps an empty
                    // list. The progress bar was already hidden above in both cases.
                    Toast.makeText(getApplicationContext(), "Fix: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Listens to the five newest votes by timestamp. Each event replaces votes with a new list,
     * and setupReviewAdapter's adapter reads the field rather than a captured list, so notifying
     * it is enough to show the new entries.
     */
    private void loadVotes() {
        votes = new ArrayList<>();

        voteRegistration = firestore.collection(CurrentSession.currentUser.getPays())
                .document("VoteService")
                .collection("VoteServiceCollection")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(5)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                        votes =  new ArrayList<>();

                        // On error the method returns before stopping the shimmer or touching the
                        // adapter, so the screen keeps showing whatever it showed before.
                        if (error != null) {

                            Log.d("desire", error.getMessage());
                            Toast.makeText(MainMenu.this, "Erreur: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        shimmerLayout.setVisibility(View.GONE);
                        shimmerLayout.stopShimmer();

                        if (!value.isEmpty() || !votes.isEmpty()) {
                            for (DocumentSnapshot document : value.getDocuments()) {
                                Vote vote = document.toObject(Vote.class);
                                votes.add(vote);
                            }

                            // Exactly five results means the limit was reached and more votes may
                            // exist, so the "more" icon is shown. For example, three votes hide
                            // it.
                            if (value.size() == 5) {
                                findViewById(R.id.iv_more).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.iv_more).setVisibility(View.GONE);
                            }
                        }

                        // The first successful event creates the adapter and later events only
                        // notify it.
                        if (reviewAdapter != null) {
                            reviewAdapter.notifyDataSetChanged();
                        } else {
                            setupReviewAdapter();
                        }
                    }
                });
    }

    /**
     * Keeps barber in step with this user's document in BarberCollection; for a missing document
     * toObject gives null. loadUser starts this listener only for a validated account, so
     * otherwise barber stays null. updateProfileImages and the coiffeur-space button test for that
     * null.
     */
    private void loadBarber() {
        barberRegistration = firestore.collection(CurrentSession.currentUser.getPays())
                .document("Barber")
                .collection("BarberCollection")
                .document(auth.getCurrentUser().getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                        if (error != null) {
                            return;
                        }

                        barber = value.toObject(Barber.class);
                    }
                });
    }

    /**
     * Attaches a persistent Realtime Database listener on <pays>/VilleQuartier/<type>. Each change
     * clears allCategories, refills it from the children and rebuilds the town list from the
     * unfiltered data. filterVilleQuartier later searches the same allCategories list.
     */
    private void loadVilleQuartier(String type) {
        realtimeDb.child(CurrentSession.currentUser.getPays()).child("VilleQuartier")
                .child(type).addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(MainMenu.this, "Erreur: " + error.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                allCategories.clear();

                for (DataSnapshot ds : snapshot.getChildren()) {
                    allCategories.add(ds.getValue(Categorie.class));
                }

                showTownList(allCategories, type);
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Request code 1 is the code onActivityResult matches to treat the result as the profile image
     * picked from the gallery.
     */
    private void pickImage() {
        final Intent getIntent = new Intent(Intent.ACTION_GET_CONTENT);
        getIntent.setType("image/*");
        startActivityForResult(getIntent, 1);
    }

    /**
     * Reads "loading_count" from the preferences file chosen by initPrefs. A count of zero leaves
     * rl_notification as laid out; any other value is written as text and the badge is shown.
     */
    private void showNotificationCount() {
        notificationCount = prefs.getLong("loading_count", 0);
        if (notificationCount != 0) {
            notificationCountText.setText(notificationCount + "");
            findViewById(R.id.rl_notification).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Watches only the newest notification, stored under the fixed "Togo" collection and the
     * user's uid. The bell icon shows when its read flag is false and hides when the flag is true
     * or missing. The last document is kept in notification for the bell's click handler; a null
     * or empty snapshot leaves both the icon and the field unchanged.
     */
    private void loadNotifications() {

        notificationRegistration = firestore.collection("Togo").document("Notification")
                .collection(auth.getCurrentUser().getUid()).document("Notification")
                .collection("Collection")
                .orderBy("timestamp", Query.Direction.DESCENDING)
                .limit(1).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                if (value == null) {
                    return;
                }

                if (value.isEmpty()) {
                    return;
                }

                for (DocumentSnapshot document : value.getDocuments()) {
                    notification = document.toObject(Notification.class);

                    if (notification.getRead() != null && notification.getRead() == false) {
                        findViewById(R.id.rl_icon_notification).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.rl_icon_notification).setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Replaces the prefs value set in bindViews with the "online_user" file. It therefore has to
     * run after bindViews, and later reads through prefs, such as showNotificationCount, go to
     * this file.
     */
    private void initPrefs() {
        try {
            prefs = getSharedPreferences("online_user", Context.MODE_PRIVATE);
        } catch (Exception e) {

        }

        prefs.getString("userType", null);
    }

    /**
     * Keeps user current. The options button and showProfileDialog depend on user being non-null,
     * and the home progress bar is hidden on the first successful event. For "Validate" the barber
     * listener is started, and the null check on barberRegistration stops later user events from
     * registering a second one.
     */
    private void loadUser() {

        userRegistration = firestore.collection(CurrentSession.currentUser.getPays())
                .document("Users")
                .collection("UsersCollection")
                .document(auth.getCurrentUser().getUid())
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                        if (error != null) {
                            return;
                        }

                        findViewById(R.id.progress_bar_home).setVisibility(View.GONE);
                        user = value.toObject(Users.class);

                        // An account whose status changes to "Validate" while the screen is open
                        // gets its barber listener on that same event.
                        if (user.getCoiffeurValidate() != null &&
                                user.getCoiffeurValidate().equals("Validate"))
                            if (barberRegistration == null)
                                loadBarber();
                    }
                });
    }

    /**
     * Assigned in onCreate, so it refers to the most recently created instance, and cleared when
     * that instance is destroyed.
     */
    public static MainMenu instance;
    /**
     * Each registration is assigned by one load method and removed in onDestroy.
     * barberRegistration also serves as the flag that loadUser checks before starting the barber
     * listener.
     */
    private ListenerRegistration sliderRegistration, barberRegistration,
            userRegistration, voteRegistration, notificationRegistration;
    private ImageView photo1View, photo2View,
            photo3View, profileImage,
            localisationIcon;
    private RecyclerView menuList, reviewList;
    private CardSliderViewPager sliderPager;
    private ArrayList<CategorieItem> categoryItems;
    private CategorieItemAdapter menuAdapter;
    private CategorieAdapter categorieAdapter;
    /**
     * categories backs the sub-category sheet. allCategories holds the full town list read from
     * the Realtime Database, and filteredCategories holds the search hits taken from it.
     */
    private ArrayList<Categorie> categories, allCategories, filteredCategories;
    /**
     * Inputs of the barber registration. The sheet resets coiffeurType, selectedVille and
     * selectedQuartier each time it opens; the two names are read from the text fields at submit
     * time.
     */
    private String coiffeurType, coiffeurName, syndicatName, selectedVille, selectedQuartier;
    private TextView notificationCountText, greetingText,
            coiffeurTypeText, villeText, quartierText;
    private ArrayList<SliderItem> sliderItems;
    private CardView cvSalon;
    FirebaseAuth auth;
    private FirebaseFirestore firestore;
    private DatabaseReference realtimeDb;
    private BottomSheetDialog townSheet;
    private RecyclerView townList;
    private CategorieListAdapter townAdapter;
    private long notificationCount;
    private SharedPreferences prefs;
    private RadioButton rbImmediate, rbMonthly, rbSyndicatYes, rbSyndicatNo;
    private Long kilometrage;
    private Barber barber;
    private Users user;
    private Notification notification;
    private Uri imageUri;
    private VoteAdapter reviewAdapter;
    /**
     * Progress dialog for the upload in flight. The failure callbacks and the final write's
     * callback of both upload flows dismiss it, including those in the listener classes.
     */
    AlertDialog loadingDialog;
    /**
     * Package-private so that ProfileImageUriListener and ThumbImageUriListener can write them;
     * updateProfileImages reads both.
     */
    String imageUrl, thumbUrl;
    private String image1Url, image2Url, image3Url;
    /**
     * Set by uploadProfileImage. ProfileImageUriListener uses it to place the thumbnail in the
     * same folder as the full image.
     */
    StorageReference profileStorageRef;
    /**
     * imageBytes and thumbBytes come from the gallery photo through compressProfileImage. The
     * three photo arrays are camera shots filled by onActivityResult, and all three must be
     * present before the registration uploads.
     */
    private byte[] imageBytes, thumbBytes,
            photo1Bytes, photo2Bytes, photo3Bytes;
    private ProgressBar progressBar;
    private BottomSheetDialog subCategorySheet;
    private RecyclerView subCategoryList;
    /**
     * Holds the upload started most recently. ProfileImageListener and ThumbImageListener chain
     * onto this field when they run, so it must still be their own upload at that moment. That
     * holds because uploadThumb replaces it only after the full image's URL is known.
     */
    UploadTask uploadTask;
    /**
     * Null until onResume receives a location from the map screen. The registration click refuses
     * to submit while latitude is null.
     */
    private Double latitude, longitude;
    /**
     * Selects which of the three photo slots the next camera result fills; the slot's click sets
     * it just before openCamera.
     */
    private int photoIndex = 0;
    private ArrayList<Vote> votes;
    private ShimmerFrameLayout shimmerLayout;

    /**
     * Reads the bitmap currently shown in profileImage, which compressProfileImage has just
     * replaced with its 800-pixel version. The longer side is capped at 400 while the aspect ratio
     * is kept: 800×600 becomes 400×300 (600 × 400/800), 300×500 becomes 240×400, and images within
     * 400 keep their size. The result is encoded as JPEG at quality 70.
     */
    private void compressThumb() {
        Bitmap realImage = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        int maxSize = 400;

        // Scale down only when the longer side exceeds maxSize
        if (width > height) {
            if (width > maxSize) {
                height = (int) (height * ((float) maxSize / width));
                width = maxSize;
            }
        } else if (height > maxSize) {
            width = (int) (width * ((float) maxSize / height));
            height = maxSize;
        }

        Bitmap sampleImage = Bitmap.createScaledBitmap(realImage, width, height, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sampleImage.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        thumbBytes = baos.toByteArray();
    }

    /**
     * Must run before anything that uses auth, firestore, realtimeDb or the view fields. It needs
     * CurrentSession.currentUser, which onCreate loads just before. The greeting uses the first
     * space-separated word of the name, so "first second" gives "Hi, first".
     */
    private void bindViews() {
        menuList = findViewById(R.id.recycler_menu);
        notificationCountText = findViewById(R.id.tv_notification);
        sliderPager = findViewById(R.id.viewPager);
        greetingText = findViewById(R.id.tv_text);
        RecyclerView promoList = findViewById(R.id.recycler_promo);
        reviewList = findViewById(R.id.recyclerView_avis);
        LocationManager  locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        FirebaseDatabase.getInstance().getReference();
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
        realtimeDb = FirebaseDatabase.getInstance().getReference();
        prefs = getSharedPreferences("online_data", Context.MODE_PRIVATE);

        String name = CurrentSession.currentUser.getNom().split(" ")[0];
        greetingText.setText("Hi, " + name);

        shimmerLayout = findViewById(R.id.shimmerFrameLayout);
        // The shimmer keeps running until the first successful votes event stops it.
        shimmerLayout.startShimmer();

        // These lists are created here because loadVilleQuartier and filterVilleQuartier only
        // clear and refill them.
        allCategories = new ArrayList<>();
        filteredCategories = new ArrayList<>();
    }

    /**
     * getItemCount and onBindViewHolder read the votes field at call time, not the list passed to
     * the constructor. Replacing votes in loadVotes and then notifying therefore shows the new
     * list.
     */
    private void setupReviewAdapter() {
        reviewAdapter = new VoteAdapter(getApplicationContext(), votes) {
            @Override
            public int getItemCount() {
                return votes.size();
            }

            @Override
            public void onBindViewHolder(VoteAdapter.VoteViewHolder holder, int position) {
                Vote vote = votes.get(position);

                holder.text1.setText(AppUtils.formatDate(vote.getDate()));
                holder.text2.setText(vote.getNom());
                holder.text3.setText(vote.getMessage());
                // The avatar letter is the first character of nom, which must be non-empty.
                holder.icon.setText(vote.getNom().substring(0, 1));
                // The rating is set from intValue, so any fractional part of star is dropped
                // before display.
                holder.ratingBar.setRating(vote.getStar().intValue());
            }

            @Override
            public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_avis,
                        parent, false);
                return new VoteViewHolder(view);
            }
        };

        reviewList.setLayoutManager(new LinearLayoutManager(this));
        reviewList.setAdapter(reviewAdapter);
    }

    /**
     * First step of the profile photo chain. It uploads imageBytes as <uid>.jpg under
     * <pays>/ProfilImages. On success, ProfileImageListener fetches the download URL,
     * ProfileImageUriListener then calls uploadThumb, and the thumbnail chain ends in
     * updateProfileImages. compressProfileImage must already have filled imageBytes and
     * thumbBytes.
     */
    private void uploadProfileImage() {
        profileStorageRef = FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays()).child("ProfilImages");
        StorageReference imageRef = profileStorageRef.child(auth.getCurrentUser().getUid() + ".jpg");
        uploadTask = imageRef.putBytes(imageBytes);
        uploadTask.addOnSuccessListener(new ProfileImageListener(this, imageRef));

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception error) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Second step, called by ProfileImageUriListener with a <uid>_thumb.jpg reference next to the
     * full image. Reassigning uploadTask here lets ThumbImageListener chain onto the thumbnail
     * upload instead of the earlier one.
     */
    final void uploadThumb(StorageReference imageRef) {
        uploadTask = imageRef.putBytes(thumbBytes);
        uploadTask.addOnSuccessListener(new ThumbImageListener(MainMenu.this, imageRef));

        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception error) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs user to be non-null, which the options button checks before this dialog can be
     * reached. Each call rebinds profileImage to the new dialog's view, and onActivityResult
     * writes the picked image there. imageUri is never reset, so a pick made earlier in this
     * activity still allows sending.
     */
    private void showProfileDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_profil_image, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        profileImage = view.findViewById(R.id.inputImage);

        if (user.getThumb() != null) {
            Glide.with(this).load(user.getThumb()).into(profileImage);
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });

        view.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected image is required. The dialog closes before the loading dialog opens,
                // and the loading dialog stays up until a callback of the upload chain dismisses
                // it.
                if (imageUri != null) {
                    dialog.dismiss();

                    loadingDialog = AppUtils.createProgressDialog(MainMenu.this, "Enrégistrement en cours...");
                    loadingDialog.show();

                    uploadProfileImage();
                } else {
                    Toast.makeText(getApplicationContext(), "Aucun image selectionnée...", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Uploads photo 3, then 2, then 1 to the country's UsersImages folder as <uid>3.jpg, <uid>2.jpg
     * and <uid>.jpg, as ChooseScreen does, and keeps each download URL; once photo 1's URL is known
     * the registration is filed. A failed upload or URL lookup dismisses the dialog and shows the
     * error.
     */
    private void uploadPhoto(final int index) {
        final StorageReference photoRef = FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays())
                .child("UsersImages").child(auth.getCurrentUser().getUid() + (index == 1 ? "" : index) + ".jpg");
        photoRef.putBytes(index == 3 ? photo3Bytes : index == 2 ? photo2Bytes : photo1Bytes)
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the continuation's task fail, so the completion listener below
                // reports the upload error instead of requesting a URL.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }
                return photoRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (!task.isSuccessful()) {
                    loadingDialog.dismiss();
                    Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                } else if (index == 3) {
                    image3Url = task.getResult().toString();
                    uploadPhoto(2);
                } else if (index == 2) {
                    image2Url = task.getResult().toString();
                    uploadPhoto(1);
                } else {
                    image1Url = task.getResult().toString();
                    submitInscription();
                }
            }
        });
    }

    /**
     * Files a barber registration as "Pending". One batch updates the user document and writes the
     * barber document, so both writes land or neither does. It relies on the checks in the
     * inscription click, notably that latitude and longitude are non-null, and on uploadPhoto
     * having set the three image URLs.
     */
    private void submitInscription() {
        WriteBatch batch = firestore.batch();

        // This map goes to the user document through update, and an update fails the whole batch
        // if that document does not exist.
        HashMap<String, Object> map = new HashMap<>();
        map.put("coiffeur", coiffeurName);
        map.put("coiffeurType", coiffeurType);
        map.put("timestampCoiffeur", FieldValue.serverTimestamp());
        map.put("coiffeurValidate", "Pending");

        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection")
                .document(auth.getCurrentUser().getUid()), map);

        HashMap<String, Object> map2 = new HashMap<>();
        map2.put("uid", auth.getCurrentUser().getUid());
        map2.put("nom", CurrentSession.currentUser.getNom());
        // The search keywords are built from the account name split on spaces.
        map2.put("nom_search", AppUtils.searchKeywords(CurrentSession.currentUser.getNom().split(" ")));
        map2.put("phone", CurrentSession.currentUser.getPhone());
        map2.put("pays", CurrentSession.currentUser.getPays());
        map2.put("coiffeur", coiffeurName);
        // The search keywords combine the words of the salon name, city and district. For example,
        // "Star Coiffure", "A" and "B" give the words Star, Coiffure, A and B.
        map2.put("coiffeur_search", AppUtils.searchKeywords((coiffeurName + " " + selectedVille + " " + selectedQuartier).split(" ")));
        map2.put("coiffeurType", coiffeurType);
        map2.put("coiffeurValidate", "Pending");
        // The geohash is computed by GeoFireUtils from the same coordinates stored beside it, so
        // range queries on user_geohash can find nearby barbers.
        map2.put("user_geohash", GeoFireUtils.getGeoHashForLocation(new GeoLocation(latitude, longitude)));
        map2.put("user_latitude", latitude);
        map2.put("user_longitude", longitude);
        // New barber documents start with zero sales and zero for the overall star value and for
        // each of star1 to star5.
        map2.put("sale", 0);
        map2.put("timestamp", FieldValue.serverTimestamp());
        map2.put("star", 0);
        map2.put("star1", 0);
        map2.put("star2", 0);
        map2.put("star3", 0);
        map2.put("star4", 0);
        map2.put("star5", 0);
        map2.put("ville", selectedVille);
        map2.put("quartier", selectedQuartier);

        map2.put("image1", image1Url);
        map2.put("image2", image2Url);
        map2.put("image3", image3Url);

        // syndicatNom is written only with "yes"; with "no" the document gets syndicat false and
        // no name field.
        if (rbSyndicatYes.isChecked()) {
            map2.put("syndicat", true);
            map2.put("syndicatNom", syndicatName);
        } else if (rbSyndicatNo.isChecked()) {
            map2.put("syndicat", false);
        }

        // The click's checks guarantee that one payment option is checked, so one of these two
        // values is always written.
        if (rbImmediate.isChecked()) {
            map2.put("paiement", "Immediat");
        } else if (rbMonthly.isChecked()) {
            map2.put("paiement", "Mois");
        }

        // set replaces any existing barber document for this uid as a whole.
        batch.set(firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                .document(auth.getCurrentUser().getUid()), map2);

        batch.commit().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                loadingDialog.dismiss();
                AppUtils.showMessage(MainMenu.this, "Réussi", "Demande d'incription " +
                        "envoyée. vous recevrai une notification lorsque votre demande sera " +
                        "validée...", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarting MainMenu and finishing this instance gives a fresh screen
                        // whose loadUser picks up the "Pending" status. The old screen's listeners
                        // are removed in its onDestroy.
                        startActivity(new Intent(getApplicationContext(), MainMenu.class));
                        finish();
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                loadingDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Une erreur s'est produite..." + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Last step of the profile photo chain. ThumbImageUriListener calls it once thumbUrl is set;
     * imageUrl was set earlier by ProfileImageUriListener. One batch writes both URLs so the user
     * document, and the barber document when there is one, get them together.
     */
    final void updateProfileImages() {
        WriteBatch batch = firestore.batch();

        HashMap<String, Object> map = new HashMap<>();
        map.put("thumb", thumbUrl);
        map.put("image", imageUrl);

        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection")
                .document(auth.getCurrentUser().getUid()), map);

        // Only a hairdresser has a barber document; a client's photo goes to the user document alone.
        if (barber != null)
        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection")
                .document(auth.getCurrentUser().getUid()), map);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                loadingDialog.dismiss();
                if (task.isSuccessful()) {
                    // On success the screen restarts so that it reloads with the new photo; on
                    // failure it stays open with the error shown.
                    startActivity(new Intent(getApplicationContext(), MainMenu.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Case-insensitive substring search over allCategories after NFD normalization of both sides,
     * with the accent marks dropped: "lome" matches "Lomé" and "lomé" matches "Lome". An empty
     * search keeps every entry.
     */
    private void filterVilleQuartier(String searchText, String type) {
        filteredCategories.clear();
        String normalizedSearch = AppUtils.searchForm(searchText.trim());

        for (int i = 0; i < allCategories.size(); i++) {
            String normalizedName = AppUtils.searchForm(allCategories.get(i).getNom());
            if (normalizedName.contains(normalizedSearch)) {
                filteredCategories.add(allCategories.get(i));
            }
        }

        // Builds a new adapter over filteredCategories and leaves allCategories intact, so
        // clearing the search restores the full list.
        showTownList(filteredCategories, type);
        townList.setLayoutManager(new LinearLayoutManager(this));
        townAdapter.notifyDataSetChanged();
        townList.setAdapter(townAdapter);
    }

    /**
     * Four fixed home categories shown in a four-column grid. A tap passes the item's name to
     * showSubCategorySheet, which loadSubCategories matches against parentNom.
     */
    private void setupMenu() {
        categoryItems = new ArrayList<>();
        // Ajouter les catégories avec images
        categoryItems.add(new CategorieItem(R.drawable.menu_icon1, 1, "Coupe"));
        categoryItems.add(new CategorieItem(R.drawable.menu_icon2, 2, "Tresse"));
        categoryItems.add(new CategorieItem(R.drawable.menu_icon3, 3, "Teinte"));
        categoryItems.add(new CategorieItem(R.drawable.menu_icon4, 3, "Autres"));

        menuAdapter = new CategorieItemAdapter(MainMenu.this, categoryItems) {
            @Override
            public CategorieItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_menu, parent, false);
                return new CategorieItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(CategorieItemViewHolder holder, int position) {
                CategorieItem c = categoryItems.get(position);
                holder.name.setText(c.getNom());
                holder.image.setImageResource(c.getImage());

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSubCategorySheet(c.getNom());
                    }
                });
            }
        };

        menuList.setLayoutManager(new GridLayoutManager(MainMenu.this, 4));
        menuList.setAdapter(menuAdapter);
    }

    private void setupClicks() {

        findViewById(R.id.rl_option).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // user stays null until loadUser's first event arrives, and the options dialog
                // reads it, so until then a tap only shows a toast.
                if (user != null) {
                    showProfileOptions();
                } else {
                    Toast.makeText(MainMenu.this, "Chargement de vos données utilisateur en cours...", Toast.LENGTH_SHORT).show();
                }
            }
        });


        findViewById(R.id.rl_icon_notification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(),
                        MainNotification.class);
                // Passes the newest notification kept by loadNotifications; it is null if none has
                // arrived yet.
                intent.putExtra("notification", notification);
                startActivity(intent);
            }
        });

        findViewById(R.id.tv_all_avis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), MainCommentaire.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads five fixed slide fields, each with an id and a type, plus kilometrage from a single
     * document. Every event refills sliderItems and sets a new adapter.
     */
    private void loadSliders() {
        sliderItems = new ArrayList<>();

        sliderRegistration = firestore.collection(CurrentSession.currentUser.getPays())
                .document("Slide")
                .collection("Image")
                .document("Link")
                .addSnapshotListener(new EventListener<DocumentSnapshot>() {
                    @Override
                    public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {
                        // On error the method returns without touching the current slides or
                        // kilometrage.
                        if (error != null) {
                            return;
                        }

                        sliderItems = new ArrayList<>();
                        sliderItems.add(new SliderItem(value.getString("slide1"), value.getString("slide1_id"), value.getString("slide1_type")));
                        sliderItems.add(new SliderItem(value.getString("slide2"), value.getString("slide2_id"), value.getString("slide2_type")));
                        sliderItems.add(new SliderItem(value.getString("slide3"), value.getString("slide3_id"), value.getString("slide3_type")));
                        sliderItems.add(new SliderItem(value.getString("slide4"), value.getString("slide4_id"), value.getString("slide4_type")));
                        sliderItems.add(new SliderItem(value.getString("slide5"), value.getString("slide5_id"), value.getString("slide5_type")));

                        kilometrage = value.getLong("kilometrage");

                        // Each event installs a new SliderAdapter instead of notifying the old
                        // one.
                        sliderPager.setAdapter(new SliderAdapter(MainMenu.this, sliderItems));
                    }
                });
    }

    /**
     * Creates a new sheet on every tap and rebinds subCategoryList and progressBar to it.
     * loadSubCategories and the adapter both use these fields, so they always refer to the sheet
     * opened last.
     */
    private void showSubCategorySheet(String type) {
        subCategorySheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        subCategorySheet.setContentView(R.layout.sheet_sous_categorie);

        subCategoryList = subCategorySheet.findViewById(R.id.recycler_categorie_sous);
        progressBar = subCategorySheet.findViewById(R.id.progress_bar_sous);

        TextView text = subCategorySheet.findViewById(R.id.tv_title);
        text.setText(type);


        subCategorySheet.findViewById(R.id.iv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subCategorySheet.dismiss();
            }
        });

        // The query starts before show(), and its result fills the list whenever it arrives,
        // whether before or after the sheet appears.
        loadSubCategories(type);

        subCategorySheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                AppUtils.expandSheet(MainMenu.this, d);
            }
        });

        subCategorySheet.show();
    }

    /**
     * Clears city, district and type so an earlier choice is not reused. It then binds the sheet's
     * views to fields other methods write: showTownList fills villeText and quartierText,
     * showCoiffeurTypeDialog fills coiffeurTypeText and cvSalon, onActivityResult fills the photo
     * views, and onResume toggles localisationIcon. Photo bytes and the location are not cleared,
     * so they survive closing and reopening the sheet.
     */
    private void showInscriptionSheet() {
        selectedVille = null;
        selectedQuartier = null;
        coiffeurType = null;

        BottomSheetDialog canalSheet = new BottomSheetDialog(this);
        canalSheet.setContentView(R.layout.sheet_inscription_coiffeur);

        coiffeurTypeText = canalSheet.findViewById(R.id.tv_coiffeur_type);
        cvSalon = canalSheet.findViewById(R.id.cv_salon);

        EditText nameText = canalSheet.findViewById(R.id.et_coiffeur);
        EditText syndicatText = canalSheet.findViewById(R.id.et_syndicat);
        RadioGroup syndicatGroup = canalSheet.findViewById(R.id.radio_group);
        villeText = canalSheet.findViewById(R.id.tv_ville);
        quartierText = canalSheet.findViewById(R.id.tv_quartier);
        rbImmediate = canalSheet.findViewById(R.id.rb_immediat);
        rbMonthly = canalSheet.findViewById(R.id.rb_mois);
        rbSyndicatYes = canalSheet.findViewById(R.id.rb_oui);
        rbSyndicatNo = canalSheet.findViewById(R.id.rb_non);
        localisationIcon = canalSheet.findViewById(R.id.iv_localisation);
        photo1View = canalSheet.findViewById(R.id.iv_photo1);
        photo2View = canalSheet.findViewById(R.id.iv_photo2);
        photo3View = canalSheet.findViewById(R.id.iv_photo3);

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

        syndicatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The union name card is visible only while "yes" is checked.
                if (group.getCheckedRadioButtonId() == R.id.rb_oui) {
                    canalSheet.findViewById(R.id.cv_syndicat).setVisibility(View.VISIBLE);
                } else {
                    canalSheet.findViewById(R.id.cv_syndicat).setVisibility(View.GONE);
                }
            }
        });

        canalSheet.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canalSheet.dismiss();
            }
        });

        canalSheet.findViewById(R.id.cv_coiffeur_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCoiffeurTypeDialog();
            }
        });

        canalSheet.findViewById(R.id.cv_ville).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the lowercase literal that showVilleQuartierSheet maps to "Ville" or
                // "Quartier".
                showVilleQuartierSheet("ville");
            }
        });

        canalSheet.findViewById(R.id.cv_quartier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVilleQuartierSheet("quartier");
            }
        });

        canalSheet.findViewById(R.id.cv_localisation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen hands the location back through CurrentSession, and onResume
                // reads it when this activity returns to the foreground.
                startActivity(new Intent(getApplicationContext(), MainMapCourseDepart.class));
            }
        });

        canalSheet.findViewById(R.id.cv_inscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                coiffeurName = nameText.getText().toString().trim();
                syndicatName = syndicatText.getText().toString().trim();

                // A Particulier registers under the account name, so the typed name is replaced
                // before the checks.
                if (coiffeurType != null && coiffeurType.equals("Particulier")) {
                    coiffeurName = CurrentSession.currentUser.getNom();
                }

                // The checks run in this order and stop at the first failure with a toast; the
                // upload starts only when all of them pass. Only latitude is tested because
                // onResume sets both coordinates together.
                if (coiffeurType == null) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de coiffeur...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(coiffeurName)) {
                    Toast.makeText(getApplicationContext(), "Renseigner votre nom ou le nom de votre salon...", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(selectedVille) || TextUtils.isEmpty(selectedQuartier)) {
                    Toast.makeText(getApplicationContext(), "Selectionner votre ville et quartier...", Toast.LENGTH_SHORT).show();
                }  else if (latitude == null) {
                    Toast.makeText(getApplicationContext(), "Selectionner votre localisation...", Toast.LENGTH_SHORT).show();
                } else if (rbImmediate.isChecked() == false && rbMonthly.isChecked() == false) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de paiement...", Toast.LENGTH_SHORT).show();
                } else if (rbSyndicatYes.isChecked() == false && rbSyndicatNo.isChecked() == false) {
                    Toast.makeText(getApplicationContext(), "Selectionner le type de syndicat...", Toast.LENGTH_SHORT).show();
                }  else if (rbSyndicatYes.isChecked() == true && TextUtils.isEmpty(syndicatName)) {
                    Toast.makeText(getApplicationContext(), "Renseigner le nom de votre syndicat...", Toast.LENGTH_SHORT).show();
                } else if (photo1Bytes == null || photo2Bytes == null || photo3Bytes == null){
                     Toast.makeText(getApplicationContext(), "Veuillez selectionner les images...", Toast.LENGTH_SHORT).show();
                }else {
                    loadingDialog = AppUtils.createProgressDialog(MainMenu.this, "Veuillez patientez...");
                    loadingDialog.show();

                    // Starts with photo 3. uploadPhoto chains to photo 2, then photo 1, then
                    // submitInscription.
                    uploadPhoto(3);
                }
            }
        });

        canalSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                AppUtils.expandSheet(MainMenu.this, d);
            }
        });

        canalSheet.show();
    }


    private void showCoiffeurTypeDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_coiffeur_type, null);
        alertDialog.setView(v);
        final AlertDialog dialog = alertDialog.create();

        v.findViewById(R.id.cv_salon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // "Salon de coiffure" shows the salon card and "Particulier" hides it. Both views
                // belong to the registration sheet opened last.
                coiffeurType = "Salon de coiffure";
                coiffeurTypeText.setText(coiffeurType);
                cvSalon.setVisibility(View.VISIBLE);
            }
        });

        v.findViewById(R.id.cv_particulier).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                coiffeurType = "Particulier";
                coiffeurTypeText.setText(coiffeurType);
                cvSalon.setVisibility(View.GONE);
            }
        });

        // An outside tap does not close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showEspaceCoiffeur() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_espace_coiffeur, null);
        alertDialog.setView(view);
        final AlertDialog dialog = alertDialog.create();

        view.findViewById(R.id.cv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Passes the barber object kept current by loadBarber. This dialog opens only when
                // barber is non-null.
                startActivity(new Intent(getApplicationContext(), MainCoiffeurSetting.class)
                        .putExtra("barber", barber));
            }
        });

        view.findViewById(R.id.cv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                startActivity(new Intent(getApplicationContext(), CoiffeurCommande.class));
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    private void showVilleQuartierSheet(String type) {
        townSheet = new BottomSheetDialog(this, R.style.BottomSheetDialogTheme);
        townSheet.setContentView(R.layout.sheet_ville_quartier);

        // Rebinds townSheet, townList and progressBar to the new sheet; loadVilleQuartier and
        // showTownList write into these.
        townList = townSheet.findViewById(R.id.recycler_categorie_sous);
        EditText searchText = townSheet.findViewById(R.id.et_search);

        progressBar = townSheet.findViewById(R.id.progress_bar_sous);
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary),
                        android.graphics.PorterDuff.Mode.MULTIPLY);

        // The lowercase argument becomes the capitalized key used both as the database child and
        // as the choice type in showTownList: "ville" gives "Ville" and any other value gives
        // "Quartier".
        String listType;
        if (type == "ville") {
            searchText.setHint("Rechercher une ville...");
            listType = "Ville";
        } else {
            searchText.setHint("Rechercher un quartier...");
            listType = "Quartier";
        }

        loadVilleQuartier(listType);

        // Each text change filters allCategories again with the same capitalized type that was
        // used for the load.
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (type == "ville") {
                    filterVilleQuartier(s.toString(), "Ville");
                } else {
                    filterVilleQuartier(s.toString(), "Quartier");
                }
            }
        });

        townSheet.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                townSheet.dismiss();
            }
        });

        townSheet.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                AppUtils.expandSheet(MainMenu.this, d);
            }
        });

        townSheet.show();
    }

    private void showProfileOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View v = getLayoutInflater().inflate(R.layout.dialog_profil_option, null);
        alertDialog.setView(v);
        final AlertDialog dialog = alertDialog.create();

        if (user.getCoiffeurValidate() != null &&
                user.getCoiffeurValidate().equals("Pending")) {

        } else if (user.getCoiffeurValidate() != null &&
                user.getCoiffeurValidate().equals("Validate")) {

        }

        v.findViewById(R.id.cv_coiffeur).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showInscriptionSheet();
            }
        });

        v.findViewById(R.id.cv_profil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                showProfileDialog();
            }
        });

        v.findViewById(R.id.cv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(),
                        MainCommande.class);
                startActivity(intent);
            }
        });

        v.findViewById(R.id.cv_coiffeur_espace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // barber is set only after loadBarber's listener has reported a document, so until
                // then the coiffeur space shows a toast instead.
                if (barber != null) {
                    showEspaceCoiffeur();
                } else {
                    Toast.makeText(MainMenu.this, "Données coiffeur non chargées, veuillez rechargé la page...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        v.findViewById(R.id.cv_deconnecter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                AlertDialog.Builder b = new AlertDialog.Builder(MainMenu.this);
                b.setMessage("Etes vous sur de vouloir vous deconnectez");
                b.setNegativeButton("Non", null);
                b.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Signs out, clears the "online_data" preferences and the in-memory user,
                        // then returns to the splash screen and finishes this activity.
                        auth.signOut();

                        getSharedPreferences("online_data", Context.MODE_PRIVATE).edit().clear().apply();
                        CurrentSession.currentUser = null;
                        AppUtils.launch(MainMenu.this, SplashScreen.class);
                        finish();

                    }
                });
                b.show();
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /**
     * On API 23 and above without camera permission, it only requests the permission with code 100
     * and returns without opening the camera. Both branches build the same capture intent, and its
     * result is matched in onActivityResult by code 1888.
     */
    private void openCamera() {
        Intent cameraIntent;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return;
            }
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        } else {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        }

        startActivityForResult(cameraIntent, 1888);
    }

    private void setupSubCategoryAdapter() {
        categorieAdapter = new CategorieAdapter(MainMenu.this, categories) {
            @Override
            public CategorieViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = getLayoutInflater().inflate(R.layout.ligne_service_coiffeur2_white,
                        parent, false);
                return new CategorieViewHolder(view);
            }

            @Override
            public void onBindViewHolder(CategorieViewHolder holder, int position) {
                Categorie c = categories.get(position);
                holder.name.setText(c.getNom());
                // The price is converted to a long before formatting, so any fractional part is
                // dropped.
                holder.price.setText(AppUtils.formatPrice(Long.valueOf(c.getPrix().longValue())));

                holder.clickLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Closes the sheet opened last, then opens ordering with the
                        // sub-category's name and its unconverted price.
                        subCategorySheet.dismiss();
                        Intent intent = new Intent(getApplicationContext(),
                                MainCoiffeurCommande.class);
                        intent.putExtra("type", c.getNom());
                        intent.putExtra("prix", c.getPrix());

                        startActivity(intent);
                    }
                });

                progressBar.setVisibility(View.GONE);
            }
        };

        subCategoryList.setLayoutManager(new LinearLayoutManager(this));
        categorieAdapter.notifyDataSetChanged();
        subCategoryList.setAdapter(categorieAdapter);
    }

    /**
     * Caps the longer side at 800 while keeping the aspect ratio; for example, 1600×1200 becomes
     * 800×600 (1200 × 800/1600). The result is encoded as JPEG at quality 80 into imageBytes.
     */
    private void compressProfileImage() {
        Bitmap realImage = ((BitmapDrawable) profileImage.getDrawable()).getBitmap();
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        int maxSize = 800;

        // Scale down only when the longer side exceeds maxSize
        if (width > height) {
            if (width > maxSize) {
                height = (int) (height * ((float) maxSize / width));
                width = maxSize;
            }
        } else if (height > maxSize) {
            width = (int) (width * ((float) maxSize / height));
            height = maxSize;
        }

        Bitmap sampleImage = Bitmap.createScaledBitmap(realImage, width, height, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        sampleImage.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        imageBytes = baos.toByteArray();

        // The scaled bitmap goes back into profileImage, so compressThumb, called next, scales
        // from this version and not from the original.
        profileImage.setImageBitmap(sampleImage);

        compressThumb();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1888 && resultCode == Activity.RESULT_OK) {
            // With no output URI set in openCamera, the camera returns its picture as a small
            // bitmap in the "data" extra. It is encoded as JPEG at quality 80 for upload.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            byte[] byteArray = stream.toByteArray();

            // photoIndex selects the slot, and any other value drops the shot.
            if (photoIndex == 1) {
                photo1Bytes = byteArray;
                photo1View.setImageBitmap(photo);
            } else if (photoIndex == 2) {
                photo2Bytes = byteArray;
                photo2View.setImageBitmap(photo);
            } else if (photoIndex == 3) {
                photo3Bytes = byteArray;
                photo3View.setImageBitmap(photo);
            }
        }

        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            // setImageURI must come first because compressProfileImage reads the bitmap back from
            // profileImage, which here is the ImageView of the open profile dialog.
            profileImage.setImageURI(imageUri);
            compressProfileImage();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back closes the screen only through the "Fermer" button of this
        // dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialogBuilder.setTitle("Quitter l'application");
        alertDialogBuilder.setMessage("Etes vous sure de vouloir fermer l'application ?");
        alertDialogBuilder.setPositiveButton("Fermer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("Non", null);
        alertDialogBuilder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        // instance is set first so it already points at this screen while the rest of onCreate
        // runs.
        instance = this;

        // The session must be loaded first: bindViews and every Firestore path below read
        // CurrentSession.currentUser.
        AppUtils.loadUserSession(this);
        bindViews();
        // initPrefs comes after bindViews because it replaces the prefs value that bindViews set,
        // and showNotificationCount then reads from the replaced file.
        initPrefs();
        setupMenu();
        showNotificationCount();
        loadUser();
        loadSliders();
        setupClicks();
        loadNotifications();
        loadVotes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A registration is null when its load never ran, as with the barber listener of an
        // account that is not validated, so each removal is checked.
        if (userRegistration != null) userRegistration.remove();
        if (barberRegistration != null) barberRegistration.remove();
        if (sliderRegistration != null) sliderRegistration.remove();
        if (voteRegistration != null) voteRegistration.remove();
        if (notificationRegistration != null) notificationRegistration.remove();
        // A finished screen is no longer kept by the static field.
        if (instance == this) instance = null;
    }

    /**
     * Uses a location left in CurrentSession once, then clears it so a later resume does not apply
     * it again. When none is waiting, latitude and longitude keep their last values, and the icon
     * stays shown while a location is held.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (CurrentSession.currentLocalisation != null) {
            latitude = CurrentSession.currentLocalisation.getLatitude();
            longitude = CurrentSession.currentLocalisation.getLongitude();
            if (localisationIcon != null) localisationIcon.setVisibility(View.VISIBLE);

            CurrentSession.currentLocalisation = null;
        } else {
            if (localisationIcon != null && latitude == null) localisationIcon.setVisibility(View.GONE);
        }
    }
}
