package com.valdanex.android;

import c.e.a.a.j.g;

import com.google.firebase.storage.j0;
import com.google.firebase.storage.k;

/**
 * On success of the thumbnail upload, chains URL resolution onto owner.uploadTask, with
 * ThumbUploadFailureListener for any error.
 */
class ThumbUploadHandler implements g<j0.b_2> {

    final MainMenuCoiffeur owner;
    final k reference;

    ThumbUploadHandler(MainMenuCoiffeur main, k pathReference) {
        this.owner = main;
        this.reference = pathReference;
    }

    @Override
    public void a(j0.b_2 taskSnapshot) {

        owner.uploadTask.k(new ThumbUrlContinuation(this)).c(new ThumbUrlListener(this)).e(new ThumbUploadFailureListener(this));
    }

}
