package com.valdanex.android;

import android.widget.Toast;

import androidx.annotation.NonNull;

import c.e.a.a.j.f_2;

/**
 * Any failure in the full-image URL chain closes the progress dialog and shows the error, with no
 * retry.
 */
class ImageUploadFailureListener implements f_2 {

    final ImageUploadHandler handler;

    ImageUploadFailureListener(ImageUploadHandler handler) {
        this.handler = handler;
    }

    @Override
    public void b(@NonNull Exception e) {
        handler.owner.progressDialog.dismiss();
        Toast.makeText(handler.owner.getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
    }
}
