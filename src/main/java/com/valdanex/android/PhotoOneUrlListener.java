package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

/**
 * Last step: stores photo 1's URL and writes the profile. An unsuccessful task does nothing here.
 */
class PhotoOneUrlListener implements e_2<Uri> {
    final PhotoOneUploadListener uploader;

    PhotoOneUrlListener(PhotoOneUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(k<Uri> uriTask) {
        if (uriTask.r()) {
            uploader.screen.imageUrl1 = uriTask.n().toString();
            uploader.screen.saveCoiffeur();
        }
    }
}
