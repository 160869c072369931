package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import c.e.a.a.j.c_2;
import c.e.a.a.j.k;

import com.google.firebase.storage.j0;

/**
 * Rethrows the upload's error so the chain fails instead of continuing. On success it returns
 * reference.d() as the next task.
 */
class ImageUrlContinuation implements c_2<j0.b_2, k<Uri>> {

    final ImageUploadHandler handler;

    ImageUrlContinuation(ImageUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public k<Uri> then(@NonNull k<j0.b_2> task) throws Exception {

        if (!task.r()) {
            throw task.m();
        }
        // This string is provisional: ImageUrlListener overwrites imageUrl with the task result.
        handler.owner.imageUrl = handler.reference.d().toString();
        return handler.reference.d();
    }
}
