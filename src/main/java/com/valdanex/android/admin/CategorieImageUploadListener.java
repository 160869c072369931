/*
 * Continues a category save after its image upload succeeds: it chains a download-URL request onto
 * the same upload task and passes the result on, carrying the activity, storage reference and mode
 * so the last step can call saveCategorie(mode).
 */
package com.valdanex.android.admin;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class CategorieImageUploadListener implements OnSuccessListener<UploadTask.TaskSnapshot> {
    final AdminCategorie activity;
    final UploadTask uploadTask;
    final StorageReference storageRef;
    final int mode;

    CategorieImageUploadListener(
        AdminCategorie adminCategorie,
        UploadTask uploadTask,
        StorageReference storageRef,
        int mode
    ) {
        this.activity = adminCategorie;
        this.uploadTask = uploadTask;
        this.storageRef = storageRef;
        this.mode = mode;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        // The continuation turns the upload into a URL fetch, and the fetch listener writes the
        // document or reports the error.
        uploadTask
            .continueWithTask(new CategorieImageUrlContinuation(this))
            .addOnCompleteListener(new CategorieImageUrlFetchListener(this));
    }
}
