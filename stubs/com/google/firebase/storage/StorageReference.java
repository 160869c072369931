// Stand-in for Firebase Storage's StorageReference: a path to a file under FirebaseStorage's folder.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (!part.isEmpty()) {
                childPath.append(childPath.length() == 0 ? "" : "/").append(part);
            }
        }
        return new StorageReference(childPath.toString());
    }

    public UploadTask putBytes(byte[] bytes) {
        return new UploadTask(file(), () -> new ByteArrayInputStream(bytes));
    }

    /** Reads the Uri through the app's content resolver. */
    public UploadTask putFile(Uri uri) {
        return new UploadTask(file(), () -> FirebaseStorage.app().getContentResolver().openInputStream(uri));
    }

    /** The file Uri of the stored bytes; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        File file = file();
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(notFound());
    }

    public Task<Void> delete() {
        File file = file();
        return file.isFile() && file.delete() ? Tasks.forResult(null) : Tasks.forException(notFound());
    }

    private StorageException notFound() {
        return new StorageException("Object does not exist at location: /" + path);
    }

    private File file() {
        return new File(FirebaseStorage.root(), path);
    }
}
