package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.e_2;
import c.e.a.a.j.k;

/**
 * Stores photo 2's URL, then starts photo 1's upload. An unsuccessful task stops the chain here.
 */
class PhotoTwoUrlListener implements e_2<Uri> {
    final PhotoTwoUploadListener uploader;

    PhotoTwoUrlListener(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(k<Uri> uriTask) {
        if (uriTask.r()) {
            uploader.screen.imageUrl2 = uriTask.n().toString();
            uploader.screen.uploadPhoto1();
        }
    }
}
