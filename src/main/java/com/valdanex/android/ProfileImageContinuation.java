/*
 * Turns a finished profile image upload into a request for that file's download URL. A failed
 * upload is rethrown so that ProfileImageErrorListener on the resulting task reports it, and a
 * successful URL lookup goes on to ProfileImageUriListener.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.UploadTask;

class ProfileImageContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {

    final ProfileImageListener listener;

    ProfileImageContinuation(ProfileImageListener l) {
        listener = l;
    }

    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }

        listener.menu.imageUrl = listener.storageRef.getDownloadUrl().toString();
        return listener.storageRef.getDownloadUrl();
    }
}
