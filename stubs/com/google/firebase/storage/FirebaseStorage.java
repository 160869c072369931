// Stand-in for Firebase Storage's FirebaseStorage: objects are files under the app's cache dir, cacheDir/storage/<path>.
package com.google.firebase.storage;

import android.content.Context;

import java.io.File;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Deletes every stored object (for tests). */
    public static void resetAll() {
        delete(root());
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    static File root() {
        return new File(app().getCacheDir(), "storage");
    }

    /** The running application, found without the caller handing it (works under Robolectric). */
    static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No application", e);
        }
    }
}
