package com.valdanex.android;

import android.widget.Toast;

import c.e.a.a.j.f_2;

/**
 * Handles a failed URL lookup for photo 1: closes the loading dialog, shows the error, and nothing
 * is saved.
 */
class PhotoOneFailureListener implements f_2 {
    final PhotoOneUploadListener uploader;

    PhotoOneFailureListener(PhotoOneUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void b(Exception exception) {
        uploader.screen.loadingDialog.dismiss();
        Toast.makeText(uploader.screen.getApplicationContext(), exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
