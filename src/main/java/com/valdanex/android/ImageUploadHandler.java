/*
 * Runs when the full-size profile image finishes uploading and starts the next stage: it asks
 * storage for the file's download URL, passes a successful result to ImageUrlListener, and routes
 * any failure to ImageUploadFailureListener.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

class ImageUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final MainMenuCoiffeur owner;
    final StorageReference reference;

    ImageUploadHandler(MainMenuCoiffeur main, StorageReference pathReference) {
        this.owner = main;
        this.reference = pathReference;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        // owner.uploadTask still holds the image upload here, because uploadThumbnail replaces it
        // only after this chain succeeds.
        owner.uploadTask.continueWithTask(new ImageUrlContinuation(this)).addOnCompleteListener(new ImageUrlListener(this)).addOnFailureListener(new ImageUploadFailureListener(this));
    }

}
