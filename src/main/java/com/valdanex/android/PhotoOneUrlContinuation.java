package com.valdanex.android;

import android.net.Uri;

import c.e.a.a.j.c_2;
import c.e.a.a.j.k;

import com.google.firebase.storage.UploadTask;

/**
 * Rethrows the upload error so the chain fails. On success, PhotoOneUrlListener replaces the
 * imageUrl1 set here.
 */
class PhotoOneUrlContinuation implements c_2<UploadTask.TaskSnapshot, k<Uri>> {
    final PhotoOneUploadListener uploader;

    PhotoOneUrlContinuation(PhotoOneUploadListener uploader) {
        this.uploader = uploader;
    }
    @Override
    public k<Uri> then(k<UploadTask.TaskSnapshot> task) throws Exception {
        if (!task.r()) {
            throw task.m();
        }
        uploader.screen.imageUrl1 = uploader.photoRef.d().toString();
        return uploader.photoRef.d();
    }
}
