// Stand-in for Firebase Storage's UploadTask: copies the bytes into the object's file, then completes.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

/**
 * Copies the bytes inside the constructor, so the task is already complete, unlike Firebase's
 * background upload.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    UploadTask(File file, Callable<InputStream> source) {
        Exception error = null;
        try (InputStream in = source.call()) {
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (Exception e) {
            error = new StorageException("Upload failed: " + e.getMessage(), e);
        }
        complete(error == null ? new TaskSnapshot() : null, error);
    }

    public static class TaskSnapshot {

        TaskSnapshot() {
        }
    }
}
