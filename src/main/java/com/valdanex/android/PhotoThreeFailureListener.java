/*
 * Handles a failed download-URL lookup for the third photo by closing the ChooseScreen loading
 * dialog and showing the error. uploadPhoto2 and the later steps are then never started.
 */
package com.valdanex.android;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class PhotoThreeFailureListener implements OnFailureListener {
    final PhotoThreeUploadListener uploader;

    PhotoThreeFailureListener(PhotoThreeUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onFailure(Exception exception) {
        uploader.screen.loadingDialog.dismiss();
        Toast.makeText(uploader.screen.getApplicationContext(), exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
