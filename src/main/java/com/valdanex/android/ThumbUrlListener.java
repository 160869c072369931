/*
 * Stores the thumbnail's resolved download URL on the activity and calls saveProfileUrls to write
 * both URLs; a failed lookup is left to ThumbUploadFailureListener.
 */
package com.valdanex.android;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class ThumbUrlListener implements OnCompleteListener<Uri> {

    final ThumbUploadHandler handler;

    ThumbUrlListener(ThumbUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onComplete(@NonNull Task<Uri> task) {

        if (task.isSuccessful()){

            handler.owner.thumbUrl = task.getResult().toString();
            // imageUrl is already set, since this stage only starts after the full image URL was
            // stored.
            handler.owner.saveProfileUrls();

        }

    }

}
