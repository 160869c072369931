/*
 * Runs once the second photo's bytes are stored. It chains PhotoTwoUrlContinuation onto the same
 * upload task to fetch the download URL; PhotoTwoUrlListener then continues the chain, and
 * PhotoTwoFailureListener reports a failed lookup.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class PhotoTwoUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StorageReference photoRef;
    final ChooseScreen screen;

    PhotoTwoUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.continueWithTask(new PhotoTwoUrlContinuation(this)).addOnCompleteListener(new PhotoTwoUrlListener(this)).addOnFailureListener(new PhotoTwoFailureListener(this));
    }
}
