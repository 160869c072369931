package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

/**
 * Stores photo 3's URL, then starts photo 2's upload. An unsuccessful task stops the chain here.
 */
class PhotoThreeUrlListener implements e_2<Uri> {
    final PhotoThreeUploadListener uploader;

    PhotoThreeUrlListener(PhotoThreeUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(k<Uri> uriTask) {
        if (uriTask.r()) {
            uploader.screen.imageUrl3 = uriTask.n().toString();
            uploader.screen.uploadPhoto2();
        }
    }
}
