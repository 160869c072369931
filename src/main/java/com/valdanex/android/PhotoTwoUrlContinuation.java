package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.c_2;
import c.e.a.a.j.k;

import com.google.firebase.storage.UploadTask;

/**
 * Rethrows the upload error so the chain fails. On success, PhotoTwoUrlListener replaces the
 * imageUrl2 set here.
 */
class PhotoTwoUrlContinuation implements c_2<UploadTask.TaskSnapshot, k<Uri>> {
    final PhotoTwoUploadListener uploader;

    PhotoTwoUrlContinuation(PhotoTwoUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public k<Uri> then(k<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.r()) {
            throw task.m();
        }
        uploader.screen.imageUrl2 = uploader.photoRef.d().toString();
        return uploader.photoRef.d();
    }
}
