package com.valdanex.android;

import android.widget.Toast;

import c.e.a.a.j.f_2;

/**
 * Handles a failed URL lookup for photo 2: closes the loading dialog and shows the error; photo 1
 * is never uploaded.
 */
class PhotoTwoFailureListener implements f_2 {
    final PhotoTwoUploadListener uploader;

    PhotoTwoFailureListener(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public void b(Exception exception) {
        uploader.screen.loadingDialog.dismiss();
        Toast.makeText(uploader.screen.getApplicationContext(), exception.getMessage(),
                Toast.LENGTH_SHORT).show();
    }
}
