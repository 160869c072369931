/*
 * Runs after the full-size profile image upload succeeds and chains on menu.uploadTask, which is
 * still that upload at this point. The continuation fetches the download URL, and then either the
 * URI listener or the error listener takes over, all sharing menu and storageRef.
 */
package com.valdanex.android;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

class ProfileImageListener implements OnSuccessListener<UploadTask.TaskSnapshot> {

    final MainMenu menu;
    final StorageReference storageRef;

    ProfileImageListener(MainMenu menu, StorageReference ref) {
        this.menu = menu;
        this.storageRef = ref;
    }

    @Override
    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
        menu.uploadTask.continueWithTask(new ProfileImageContinuation(this))
                .addOnCompleteListener(new ProfileImageUriListener(this))
                .addOnFailureListener(new ProfileImageErrorListener(this));
    }
}
