/*
 * Ends the image save chain: with a download URL, it stores the URL in the activity's imageUrl and
 * writes the category in the original mode; on failure, it closes the loading dialog and shows the
 * error.
 */
package com.valdanex.android.admin;

import android.net.Uri;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

class CategorieImageUrlFetchListener implements OnCompleteListener<Uri> {
    final CategorieImageUploadListener uploadListener;

    CategorieImageUrlFetchListener(CategorieImageUploadListener imageUploadListener) {
        uploadListener = imageUploadListener;
    }

    @Override
    public void onComplete(Task<Uri> task) {
        if (task.isSuccessful()) {
            // saveCategorie reads imageUrl, so it is assigned before the call.
            uploadListener.activity.imageUrl = task.getResult().toString();
            uploadListener.activity.saveCategorie(uploadListener.mode);
            return;
        }
        // Reached when the upload or the URL fetch failed; nothing is written to Firestore.
        uploadListener.activity.loadingDialog.dismiss();
        Toast.makeText(
                uploadListener.activity.getApplicationContext(),
                "Erreur: " + task.getException().getMessage(),
                Toast.LENGTH_SHORT
        ).show();
    }
}
