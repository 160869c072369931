/*
 * Handles a failed download-URL lookup for the second photo by closing the ChooseScreen loading
 * dialog and showing the error. uploadPhoto1 and the save are then never started.
 */
package com.valdanex.android;

import android.widget.Toast;

import com.google.android.gms.tasks.OnFailureListener;

class PhotoTwoFailureListener implements OnFailureListener {
    final PhotoTwoUploadListener uploader;

    PhotoTwoFailureListener(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void onFailure(Exception exception) {
        uploader.screen.loadingDialog.dismiss();
        Toast.makeText(uploader.screen.getApplicationContext(), exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
