/*
 * Runs when the thumbnail finishes uploading: asks storage for its download URL, passes a
 * successful result to ThumbUrlListener, and routes any failure to ThumbUploadFailureListener.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;

import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.StorageReference;

class ThumbUploadHandler implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final MainMenuCoiffeur owner;
    final StorageReference reference;

    ThumbUploadHandler(MainMenuCoiffeur main, StorageReference pathReference) {
        this.owner = main;
        this.reference = pathReference;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {

        // owner.uploadTask is the thumbnail upload at this point, as set by uploadThumbnail.
        owner.uploadTask.continueWithTask(new ThumbUrlContinuation(this)).addOnCompleteListener(new ThumbUrlListener(this)).addOnFailureListener(new ThumbUploadFailureListener(this));
    }

}
