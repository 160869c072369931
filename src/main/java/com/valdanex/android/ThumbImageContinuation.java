/*
 * Same step as ProfileImageContinuation, but for the thumbnail. A failed thumbnail upload is
 * rethrown so ThumbImageErrorListener reports it; otherwise storage is asked for the thumbnail's
 * download URL, which goes to ThumbImageUriListener.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

class ThumbImageContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

    final ThumbImageListener listener;

    ThumbImageContinuation(ThumbImageListener l) {
        listener = l;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }

        listener.menu.thumbUrl = listener.storageRef.getDownloadUrl().toString();
        return listener.storageRef.getDownloadUrl();
    }
}
