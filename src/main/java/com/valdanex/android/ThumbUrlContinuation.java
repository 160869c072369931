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
class ThumbUrlContinuation implements c_2<j0.b_2, k<Uri>> {

    final ThumbUploadHandler handler;

    ThumbUrlContinuation(ThumbUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public k<Uri> then(@NonNull k<j0.b_2> task) throws Exception {

        if (!task.r()) {
            throw task.m();
        }
        // This string is provisional: ThumbUrlListener overwrites thumbUrl with the task result.
        handler.owner.thumbUrl = handler.reference.d().toString();
        return handler.reference.d();
    }
}
