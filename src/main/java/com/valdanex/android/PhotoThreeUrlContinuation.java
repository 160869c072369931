package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.c_2;
import c.e.a.a.j.k;

import com.google.firebase.storage.UploadTask;

/**
 * Rethrows the upload error so the whole chain fails. On success, PhotoThreeUrlListener replaces
 * the imageUrl3 set here.
 */
class PhotoThreeUrlContinuation implements c_2<UploadTask.TaskSnapshot, k<Uri>> {
    final PhotoThreeUploadListener uploader;

    PhotoThreeUrlContinuation(PhotoThreeUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public k<Uri> then(k<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.r()) {
            throw task.m();
        }
        uploader.screen.imageUrl3 = uploader.photoRef.d().toString();
        return uploader.photoRef.d();
    }
}
