package com.valdanex.android;

import c.e.a.a.j.g;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Runs once photo 2 is uploaded. It chains on screen.uploadTask, which must still be this upload's
 * task.
 */
class PhotoTwoUploadListener implements g<UploadTask.TaskSnapshot> {
    final StorageReference photoRef;
    final ChooseScreen screen;

    PhotoTwoUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void a(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.k(new PhotoTwoUrlContinuation(this)).c(new PhotoTwoUrlListener(this)).e(new PhotoTwoFailureListener(this));
    }
}
