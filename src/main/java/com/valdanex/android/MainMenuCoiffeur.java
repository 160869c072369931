/*
 * Drives the barber's home screen: it shows live profile and validation state from two Firestore
 * documents and lets the barber replace the profile photo. A picked photo is compressed into a
 * full image and a thumbnail, the full image is uploaded, its URL resolved, then the thumbnail is
 * uploaded and resolved, and saveProfileUrls writes both URLs to the Users and Barber documents.
 * The helper classes reach back into package-visible fields (uploadTask, storageReference,
 * imageUrl, thumbUrl, progressDialog), which are shared state along that chain. Each stage starts
 * the next only on success, and every failure dismisses progressDialog and shows a toast.
 */
package com.valdanex.android;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;

import com.valdanex.android.coiffeur.CoiffeurCommande;
import com.valdanex.android.model.Barber;
import com.valdanex.android.model.Users;
import com.valdanex.android.settings.AppUtils;
import com.valdanex.android.settings.CurrentSession;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.WriteBatch;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class MainMenuCoiffeur extends AppCompatActivity {

    /**
     * Created when the send button is tapped and dismissed by whichever step ends the upload
     * chain, on success or failure.
     */
    AlertDialog progressDialog;
    /**
     * JPEG bytes of the thumbnail, at most 400 pixels on its longer side, filled by
     * compressThumbnail and uploaded by uploadThumbnail.
     */
    private byte[] thumbBytes;
    /**
     * Download URL string of the full image, written by saveProfileUrls under the key "image".
     */
    String imageUrl;
    /**
     * Download URL string of the thumbnail, written by saveProfileUrls under the key "thumb".
     */
    String thumbUrl;
    /**
     * JPEG bytes of the picked picture, at most 800 pixels on its longer side, filled by
     * compressLargeImage and uploaded by uploadProfileImage.
     */
    private byte[] imageBytes;

    FirebaseAuth auth;
    private ImageView imageSlot1;
    private ImageView imageSlot2;
    private ImageView imageSlot3;
    private ImageView dialogImageView;
    private RatingBar ratingBar;
    /**
     * Set from the gallery result; the send button refuses to upload while it is null, and nothing
     * here resets it once set.
     */
    private Uri selectedImageUri;
    /**
     * The ProfilImages folder under the user's country, assigned by uploadProfileImage and reused
     * by ImageUrlListener for the thumbnail path.
     */
    StorageReference storageReference;
    /**
     * The upload in flight; uploadThumbnail replaces it, and the success handlers read it to chain
     * the download-URL lookup.
     */
    UploadTask uploadTask;
    private FirebaseFirestore firestore;
    private ListenerRegistration usersListener;
    private ListenerRegistration barberListener;
    /**
     * Latest Barber document; null until the first snapshot arrives, and passed as an extra to the
     * settings screen.
     */
    private Barber barber;
    /**
     * Latest Users document; showProfileDialog reads its thumb, so it relies on the first snapshot
     * having arrived.
     */
    private Users user;
    private TextView nameText;
    private TextView typeText;
    private TextView locationText;
    private ImageView coiffeurImage;
    private TextView stateText;

    /**
     * Chooses which image slot a camera capture (request 1888) fills; only 1, 2 and 3 match a
     * slot.
     */
    private int pendingSlot = 0;

    /**
     * Scales the picture in dialogImageView so its longer side is at most 800 pixels, keeping the
     * aspect ratio, and stores it as JPEG quality 80 in imageBytes. Example: 3000x2000 gives ratio
     * 800/3000 ≈ 0.2667 and 800x533; 1200x1600 gives 600x800; 640x480 is kept as is.
     */
    private void compressLargeImage() {
        // The cast requires a BitmapDrawable; the drawable is read right after setImageURI in
        // onActivityResult.
        BitmapDrawable drawable = (BitmapDrawable) dialogImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int maxSize = 800;

        int newWidth, newHeight;

        // Square images take the else branch: 1000x1000 scales by 800/1000 to 800x800.
        if (originalWidth > originalHeight) {
            if (maxSize < originalWidth) {
                // Scale down the image to the max size while keeping the aspect ratio
                float ratio = (float) maxSize / originalWidth;
                newWidth = maxSize;
                // The cast truncates: 2000 * 0.2667 = 533.3 becomes 533.
                newHeight = (int) (originalHeight * ratio);
            } else {
                // Keep the original size
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        } else {
            if (maxSize < originalHeight) {
                // Scale down the image to the max size while keeping the aspect ratio
                float ratio = (float) maxSize / originalHeight;
                newWidth = (int) (originalWidth * ratio);
                newHeight = maxSize;
            } else {
                // Keep the original size
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        imageBytes = baos.toByteArray();
        // Must come before compressThumbnail, which reads this scaled bitmap back from the view,
        // so the thumbnail is made from the 800-pixel version.
        dialogImageView.setImageBitmap(resizedBitmap);
        compressThumbnail();
    }

    /**
     * Same scaling as compressLargeImage but with a 400-pixel limit and JPEG quality 70, stored in
     * thumbBytes. From the 800x533 image it uses ratio 0.5 and yields 400x266; a 300x200 image
     * stays 300x200.
     */
    private void compressThumbnail() {
        BitmapDrawable drawable = (BitmapDrawable) dialogImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();

        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int maxSize = 400;

        int newWidth, newHeight;

        if (originalWidth > originalHeight) {
            if (maxSize < originalWidth) {
                // Scale down the image to the max size while keeping the aspect ratio
                float ratio = (float) maxSize / originalWidth;
                newWidth = maxSize;
                newHeight = (int) (originalHeight * ratio);
            } else {
                // Keep the original size
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        } else {
            if (maxSize < originalHeight) {
                // Scale down the image to the max size while keeping the aspect ratio
                float ratio = (float) maxSize / originalHeight;
                newWidth = (int) (originalWidth * ratio);
                newHeight = maxSize;
            } else {
                // Keep the original size
                newWidth = originalWidth;
                newHeight = originalHeight;
            }
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
        thumbBytes = baos.toByteArray();
    }

    /**
     * Keeps a live listener on {country}/Barber/BarberCollection/{uid} and refreshes name, type,
     * rating and the "ville, quartier" location on every change; the registration is kept so
     * onDestroy can remove it.
     */
    private void loadBarberInfo() {
        barberListener = firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection").document(auth.getCurrentUser().getUid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                // On error the views keep their previous values and only a toast is shown.
                if (error != null) {

                        Toast.makeText(getApplicationContext(),"ErreurSnap: " + error.getMessage(),Toast.LENGTH_SHORT).show();
                    return;
                }

                barber = value.toObject(Barber.class);
                nameText.setText(barber.getCoiffeur());
                typeText.setText(barber.getCoiffeurType());
                ratingBar.setRating(barber.getStar().floatValue());
                locationText.setText(barber.getVille() + ", " + barber.getQuartier());
            }
        });
    }

    /**
     * Request code 1 routes the chosen image to the gallery branch of onActivityResult.
     */
    private void openImagePicker() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * Listens to {country}/Users/UsersCollection/{uid} and switches the screen on
     * coiffeurValidate: null hides both the pending spinner and the menu, "Pending" shows the
     * spinner and the waiting text, "Validate" shows the menu and the verified text. Any other
     * value leaves the views as they were, and the thumbnail is loaded into the header image in
     * every case.
     */
    private void loadUserInfo() {
        usersListener = firestore.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection").document(auth.getCurrentUser().getUid()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot value, @Nullable FirebaseFirestoreException error) {

                if (error != null) {

                    Toast.makeText(getApplicationContext(),"ErreurSnap: " + error.getMessage(),Toast.LENGTH_SHORT).show();
                    return;
                }

                user = value.toObject(Users.class);

                // Checked first because the equals calls below would throw on null.
                if (user.getCoiffeurValidate() == null) {

                    findViewById(R.id.progress_bar_pending).setVisibility(View.GONE);
                    findViewById(R.id.llay_menu).setVisibility(View.GONE);

                } else if (user.getCoiffeurValidate().equals("Pending")) {

                    stateText.setText("Compte en attente de vérification");
                    findViewById(R.id.progress_bar_pending).setVisibility(View.VISIBLE);
                    findViewById(R.id.llay_menu).setVisibility(View.GONE);

                } else if (user.getCoiffeurValidate().equals("Validate")) {

                    stateText.setText("Compte vérifié");
                    findViewById(R.id.progress_bar_pending).setVisibility(View.GONE);
                    findViewById(R.id.llay_menu).setVisibility(View.VISIBLE);
                }

                Glide.with(MainMenuCoiffeur.this).load(user.getThumb()).into(coiffeurImage);
            }
        });
    }

    /**
     * Also fetches the FirebaseAuth and Firestore instances that both loaders use, so onCreate
     * calls it first.
     */
    private void bindViews() {
        nameText = findViewById(R.id.tv_nom);
        coiffeurImage = findViewById(R.id.iv_image);
        typeText = findViewById(R.id.tv_type);
        locationText = findViewById(R.id.tv_lieux);
        ratingBar = findViewById(R.id.ratingBar);
        stateText = findViewById(R.id.tv_state);
        auth = FirebaseAuth.getInstance();
        firestore = FirebaseFirestore.getInstance();
    }

    /**
     * Uploads imageBytes to {country}/ProfilImages/{uid}.jpg and hands success to
     * ImageUploadHandler, which continues with the download URL and then the thumbnail.
     */
    private void uploadProfileImage() {

        // Kept in a field because ImageUrlListener builds the thumbnail path from it.
        storageReference = com.google.firebase.storage.FirebaseStorage.getInstance().getReference().child(CurrentSession.currentUser.getPays()).child("ProfilImages");

        StorageReference pathReference = storageReference.child(auth.getCurrentUser().getUid() + ".jpg");

        uploadTask = pathReference.putBytes(imageBytes);

        // This listener covers a failure of the upload itself; failures of the URL lookup go to
        // ImageUploadFailureListener.
        uploadTask.addOnSuccessListener(new ImageUploadHandler(this, pathReference)).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by ImageUrlListener once the full image URL is known; uploads thumbBytes to the given
     * path and continues through ThumbUploadHandler to saveProfileUrls.
     */
    final void uploadThumbnail(StorageReference pathReference) {

        // Overwrites uploadTask, so ThumbUploadHandler later chains on the thumbnail upload rather
        // than the full image.
        uploadTask = pathReference.putBytes(thumbBytes);

        uploadTask.addOnSuccessListener(new ThumbUploadHandler(this, pathReference)).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows the photo dialog with the current thumbnail if any, a tap on the image to pick
     * another, and a send button that starts the upload. dialogImageView is rebound to this
     * dialog's view each time, so onActivityResult and the compress methods act on the open
     * dialog.
     */
    private void showProfileDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.dialog_profil_image, null);

        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialogImageView = view.findViewById(R.id.inputImage);

        if (user.getThumb() != null){

            Glide.with(this).load(user.getThumb()).into(dialogImageView);
        }

        dialogImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImagePicker();
            }
        });

        view.findViewById(R.id.cv_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The picked Uri is the guard; compressLargeImage has filled imageBytes and
                // thumbBytes in the same step that set it.
                if (selectedImageUri != null){

                    // The dialog closes before the upload starts; progressDialog then stays up
                    // until the chain ends.
                    dialog.dismiss();

                    progressDialog = AppUtils.createProgressDialog(MainMenuCoiffeur.this, "Enrégistrement en cours...");
                    progressDialog.show();

                    uploadProfileImage();

                }else{
                    Toast.makeText(getApplicationContext(), "Aucun image selectionnée...", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Last step of the photo chain, called by ThumbUrlListener: writes the same thumb and image
     * map to both the Users and the Barber document in one batch, so both change or neither does;
     * update needs both documents to exist already.
     */
    final void saveProfileUrls() {

        WriteBatch batch = firestore.batch();
        HashMap<String, Object> data = new HashMap<>();
        data.put("thumb", thumbUrl);
        data.put("image", imageUrl);

        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Users").collection("UsersCollection").document(auth.getCurrentUser().getUid()), data);
        batch.update(firestore.collection(CurrentSession.currentUser.getPays()).document("Barber").collection("BarberCollection").document(auth.getCurrentUser().getUid()), data);

        batch.commit().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // Dismissed before the result is checked, so it closes on success and on error
                // alike.
                progressDialog.dismiss();

                if (task.isSuccessful()) {
                    // A fresh instance subscribes again and shows the new photo; finish drops this
                    // one.
                    startActivity(new Intent(getApplicationContext(), MainMenuCoiffeur.class));
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "Erreur: " + task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Wires sign-out with confirmation, the profile photo dialog, settings (given the current
     * barber) and orders.
     */
    private void setupClickListeners() {

        findViewById(R.id.iv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuCoiffeur.this);
                builder.setMessage("Etes vous sur de vouloir vous deconnectez");
                builder.setNegativeButton("Non", null);
                builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // Session state is cleared in three places, auth.signOut(), the "online_data"
                        // preferences and CurrentSession.currentUser, before returning to
                        // SplashScreen.
                        auth.signOut();

                        SharedPreferences userPref = getSharedPreferences("online_data", MODE_PRIVATE);
                        userPref.edit().clear().apply();

                        CurrentSession.currentUser = null;

                        AppUtils.launch(MainMenuCoiffeur.this, SplashScreen.class);
                        finish();

                    }
                });

                builder.show();
            }
        });

        findViewById(R.id.cv_profil).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showProfileDialog();
            }
        });

        findViewById(R.id.cv_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // barber holds whatever the last snapshot gave, or null before the first one.
                startActivity(new Intent(getApplicationContext(), MainCoiffeurSetting.class).putExtra("barber", barber));
            }
        });

        findViewById(R.id.cv_commande).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(getApplicationContext(), CoiffeurCommande.class));
            }
        });

    }

    // 1888: camera capture into one of the image slots; 1: gallery pick for the profile image
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1888 && resultCode == RESULT_OK) {
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.toByteArray();
            // Shows the camera bitmap from the "data" extra in the slot chosen by pendingSlot; any
            // other value shows it nowhere.
            if (pendingSlot == 1) {
                imageSlot1.setImageBitmap(photo);
            } else if (pendingSlot == 2) {
                imageSlot2.setImageBitmap(photo);
            } else if (pendingSlot == 3) {
                imageSlot3.setImageBitmap(photo);
            }
        }

        // The picked image is shown and compressed at once, so both byte arrays are ready before
        // send is tapped.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            selectedImageUri = data.getData();
            dialogImageView.setImageURI(selectedImageUri);
            compressLargeImage();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_coiffeur);

        // bindViews comes first because the loaders use auth and firestore; loadUserSession runs
        // before the loaders, which read CurrentSession.currentUser.
        bindViews();
        AppUtils.loadUserSession(this);
        loadUserInfo();
        loadBarberInfo();

        //Click
        setupClickListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks cover a destroy before registration; removing the listeners stops
        // snapshot callbacks into a finished activity.
        if (barberListener != null) barberListener.remove();
        if (usersListener != null) usersListener.remove();
    }
}
