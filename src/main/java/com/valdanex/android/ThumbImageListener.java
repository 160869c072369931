/*
 * Runs once the thumbnail upload succeeds. uploadThumb has just made menu.uploadTask that upload,
 * so chaining on it yields the thumbnail's download URL for ThumbImageUriListener, and
 * ThumbImageErrorListener handles any failure.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ThumbImageListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final MainMenu menu;
    final StorageReference storageRef;

    ThumbImageListener(MainMenu m, StorageReference ref) {
        menu = m;
        storageRef = ref;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        menu.uploadTask.continueWithTask(new ThumbImageContinuation(this))
                .addOnCompleteListener(new ThumbImageUriListener(this))
                .addOnFailureListener(new ThumbImageErrorListener(this));
    }
}
