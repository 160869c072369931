package com.valdanex.android;

import c.e.a.a.j.g;

import com.google.firebase.storage.j0;
import com.google.firebase.storage.k;

/**
 * On success of the full-image upload, chains URL resolution onto owner.uploadTask, with
 * ImageUploadFailureListener for any error.
 */
class ImageUploadHandler implements g<j0.b_2> {

    final MainMenuCoiffeur owner;
    final k reference;

    ImageUploadHandler(MainMenuCoiffeur main, k pathReference) {
        this.owner = main;
        this.reference = pathReference;
    }

    @Override
    public void a(j0.b_2 taskSnapshot) {

        owner.uploadTask.k(new ImageUrlContinuation(this)).c(new ImageUrlListener(this)).e(new ImageUploadFailureListener(this));
    }

}
