/*
 * Ends the thumbnail stage when its download-URL lookup fails: closes the activity's progress
 * dialog and shows the exception message as a short toast.
 */
package com.valdanex.android;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class ThumbUploadFailureListener implements OnFailureListener {

    final ThumbUploadHandler handler;

    ThumbUploadFailureListener(ThumbUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onFailure(@NonNull Exception e) {
        // The activity is reached through the handler, which holds it as owner.
        handler.owner.progressDialog.dismiss();
        Toast.makeText(handler.owner.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
