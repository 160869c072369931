/*
 * Stores the first photo's download URL in imageUrl1 and then calls saveCoiffeur, the last step of
 * the chain. An unsuccessful task is left to PhotoOneFailureListener.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class PhotoOneUrlListener implements OnCompleteListener<Uri> {
    final PhotoOneUploadListener uploader;

    PhotoOneUrlListener(PhotoOneUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onComplete(Task<Uri> uriTask) {
        if (uriTask.isSuccessful()) {
            uploader.screen.imageUrl1 = uriTask.getResult().toString();
            uploader.screen.saveCoiffeur();
        }
    }
}
