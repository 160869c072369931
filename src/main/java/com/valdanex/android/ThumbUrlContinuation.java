package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.storage.UploadTask;

/**
 * Rethrows the upload's error so the chain fails instead of continuing. On success it returns
 * reference.getDownloadUrl() as the next task.
 */
class ThumbUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

    final ThumbUploadHandler handler;

    ThumbUrlContinuation(ThumbUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {

        if (!task.isSuccessful()) {
            throw task.getException();
        }
        // This string is provisional: ThumbUrlListener overwrites thumbUrl with the task result.
        handler.owner.thumbUrl = handler.reference.getDownloadUrl().toString();
        return handler.reference.getDownloadUrl();
    }
}
