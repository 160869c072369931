package com.valdanex.android;

import c.e.a.a.j.g;

import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

/**
 * Runs once photo 3, the first in the chain, is uploaded. It chains on screen.uploadTask, which
 * must still be this upload's task.
 */
class PhotoThreeUploadListener implements g<UploadTask.TaskSnapshot> {
    final StorageReference photoRef;
    final ChooseScreen screen;

    PhotoThreeUploadListener(ChooseScreen screen, StorageReference photoRef) {
        this.screen = screen;
        this.photoRef = photoRef;
    }
    @Override
    public void a(UploadTask.TaskSnapshot taskSnapshot) {
        screen.uploadTask.k(new PhotoThreeUrlContinuation(this)).c(new PhotoThreeUrlListener(this)).e(new PhotoThreeFailureListener(this));
    }
}
