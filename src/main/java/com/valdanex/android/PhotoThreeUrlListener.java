/*
 * Stores the third photo's download URL in imageUrl3 and then starts the second photo's upload
 * through uploadPhoto2. An unsuccessful task is left to PhotoThreeFailureListener.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PhotoThreeUrlListener implements OnCompleteListener<Uri> {
    final PhotoThreeUploadListener uploader;

    PhotoThreeUrlListener(PhotoThreeUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(Task<Uri> uriTask) {
        if (uriTask.isSuccessful()) {
            uploader.screen.imageUrl3 = uriTask.getResult().toString();
            uploader.screen.uploadPhoto2();
        }
    }
}
