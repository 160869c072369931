package com.valdanex.android;

import c.e.a.a.j.g;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Runs once photo 1 is uploaded. It chains on screen.uploadTask, which must still be this upload's
 * task.
 */
class PhotoOneUploadListener implements g<UploadTask.TaskSnapshot> {
    final ChooseScreen screen;
    final StorageReference photoRef;

    PhotoOneUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void a(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.k(new PhotoOneUrlContinuation(this)).c(new PhotoOneUrlListener(this)).e(new PhotoOneFailureListener(this));
    }
}
