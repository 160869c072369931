/*
 * Turns the finished second-photo upload into the task that fetches its download URL. A failed
 * upload is rethrown, so the chained task fails and PhotoTwoFailureListener reports it instead of
 * the URL listener acting.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import com.google.firebase.storage.UploadTask;

class PhotoTwoUrlContinuation implements Continuation<UploadTask.TaskSnapshot, Task<Uri>> {
    final PhotoTwoUploadListener uploader;

    PhotoTwoUrlContinuation(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public Task<Uri> then(Task<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.isSuccessful()) {
            throw task.getException();
        }
        uploader.screen.imageUrl2 = uploader.photoRef.getDownloadUrl().toString();
        return uploader.photoRef.getDownloadUrl();
    }
}
