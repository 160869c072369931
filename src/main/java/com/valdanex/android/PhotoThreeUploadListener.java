/*
 * Runs once the third photo's bytes are stored, the first upload of the chain. It chains
 * PhotoThreeUrlContinuation onto the same task to fetch the download URL, then
 * PhotoThreeUrlListener continues and PhotoThreeFailureListener reports a failed lookup.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class PhotoThreeUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final StorageReference photoRef;
    final ChooseScreen screen;

    PhotoThreeUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.continueWithTask(new PhotoThreeUrlContinuation(this)).addOnCompleteListener(new PhotoThreeUrlListener(this)).addOnFailureListener(new PhotoThreeFailureListener(this));
    }
}
