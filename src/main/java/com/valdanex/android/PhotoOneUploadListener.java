/*
 * Runs once the first photo's bytes are stored. It chains PhotoOneUrlContinuation onto the same
 * upload task to fetch the download URL; PhotoOneUrlListener then saves the registration, and
 * PhotoOneFailureListener reports a failed lookup.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class PhotoOneUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final ChooseScreen screen;
    final StorageReference photoRef;

    PhotoOneUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.continueWithTask(new PhotoOneUrlContinuation(this)).addOnCompleteListener(new PhotoOneUrlListener(this)).addOnFailureListener(new PhotoOneFailureListener(this));
    }
}
