/*
 * Stores the second photo's download URL in imageUrl2 and then starts the first photo's upload
 * through uploadPhoto1. An unsuccessful task is left to PhotoTwoFailureListener.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PhotoTwoUrlListener implements OnCompleteListener<Uri> {
    final PhotoTwoUploadListener uploader;

    PhotoTwoUrlListener(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(Task<Uri> uriTask) {
        if (uriTask.isSuccessful()) {
            uploader.screen.imageUrl2 = uriTask.getResult().toString();
            uploader.screen.uploadPhoto1();
        }
    }
}
