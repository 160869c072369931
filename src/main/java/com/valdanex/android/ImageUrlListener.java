/*
 * Handles the resolved download URL of the full image by storing it on the activity and starting
 * the thumbnail upload; a failed lookup is left to the failure listener attached beside it.
 */
package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ImageUrlListener implements OnCompleteListener<Uri> {

    final ImageUploadHandler handler;

    ImageUrlListener(ImageUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {

        if (task.isSuccessful()){

            handler.owner.imageUrl = task.getResult().toString();
            // storageReference was set by uploadProfileImage, so the thumbnail goes into the same
            // ProfilImages folder as uid + "_thumb.jpg".
            com.google.firebase.storage.StorageReference thumbRef = handler.owner.storageReference.child( handler.owner.auth.getCurrentUser().getUid() + "_thumb.jpg");
            handler.owner.uploadThumbnail( thumbRef);
        }

    }

}
