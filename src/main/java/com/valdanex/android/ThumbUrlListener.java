package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

/**
 * Runs only after imageUrl is set, so saveProfileUrls receives both URLs. An unsuccessful task
 * does nothing.
 */
class ThumbUrlListener implements e_2<Uri> {

    final ThumbUploadHandler handler;

    ThumbUrlListener(ThumbUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(@NonNull k<Uri> task) {

        if (task.r()){

            handler.owner.thumbUrl = task.n().toString();
            handler.owner.saveProfileUrls();

        }

    }

}
