/*
 * Handles a failed download-URL lookup for the first photo by closing the ChooseScreen loading
 * dialog and showing the error, which ends the chain without saving the registration.
 */
package com.valdanex.android;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class PhotoOneFailureListener implements OnFailureListener {
    final PhotoOneUploadListener uploader;

    PhotoOneFailureListener(PhotoOneUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onFailure(Exception exception) {
        uploader.screen.loadingDialog.dismiss();
        Toast.makeText(uploader.screen.getApplicationContext(), exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
