package com.valdanex.android.admin;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

/**
 * Turns a finished upload into a download-URL request. It rethrows the upload's exception so the
 * chain fails and CategorieImageUrlFetchListener reports it.
 */
class CategorieImageUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final CategorieImageUploadListener uploadListener;

    CategorieImageUrlContinuation(
        CategorieImageUploadListener imageUploadListener
    ) {
        uploadListener = imageUploadListener;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        uploadListener.activity.imageUrl = uploadListener.storageRef.getDownloadUrl().toString();
        // The result of this task is the URL that CategorieImageUrlFetchListener stores.
        return uploadListener.storageRef.getDownloadUrl();
    }
}
