/*
 * Final storage step: stores the thumbnail URL in menu.thumbUrl and calls updateProfileImages,
 * which writes both URLs to Firestore. Failures are handled by ThumbImageErrorListener instead.
 */
package com.valdanex.android;

import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ThumbImageUriListener implements OnCompleteListener<Uri> {

    final ThumbImageListener listener;

    ThumbImageUriListener(ThumbImageListener l) {
        listener = l;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            listener.menu.thumbUrl = task.getResult().toString();
            listener.menu.updateProfileImages();
        }
    }
}
