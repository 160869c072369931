/*
 * Reports a failure of the thumbnail upload or of its URL lookup. It dismisses the loading dialog
 * opened from showProfileDialog and shows the error text, and nothing is written to Firestore.
 */
package com.valdanex.android;

import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;

class ThumbImageErrorListener implements OnFailureListener {

    final ThumbImageListener listener;

    ThumbImageErrorListener(ThumbImageListener l) {
        listener = l;
    }

    @Override
    public void onFailure(@NonNull Exception error) {
        listener.menu.loadingDialog.dismiss();
        Toast.makeText(listener.menu.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
