package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

/**
 * Once the image URL is known, stores it and starts the thumbnail upload to <id>_thumb.jpg. An
 * unsuccessful task does nothing here.
 */
class ImageUrlListener implements e_2<Uri> {

    final ImageUploadHandler handler;

    ImageUrlListener(ImageUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(@NonNull k<Uri> task) {

        if (task.r()){

            handler.owner.imageUrl = task.n().toString();
            com.google.firebase.storage.k thumbRef = handler.owner.storageReference.a( handler.owner.auth.d().U() + "_thumb.jpg");
            handler.owner.uploadThumbnail( thumbRef);
        }

    }

}
