/*
 * Stores the full image's download URL in menu.imageUrl and then starts the thumbnail upload as
 * <uid>_thumb.jpg in the same ProfilImages folder, through menu.profileStorageRef. A failed task
 * is left to ProfileImageErrorListener, which is registered on the same task.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.StorageReference;

class ProfileImageUriListener implements OnCompleteListener<Uri> {

    final ProfileImageListener listener;

    ProfileImageUriListener(ProfileImageListener l) {
        listener = l;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            listener.menu.imageUrl = task.getResult().toString();
            StorageReference imageRef = listener.menu.profileStorageRef
                    .child(listener.menu.auth.getCurrentUser().getUid() + "_thumb.jpg");

            listener.menu.uploadThumb(imageRef);
        }
    }
}
