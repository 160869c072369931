// Stand-in for Play services' Tasks: finished tasks, whenAllComplete and a blocking await.
package com.google.android.gms.tasks;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class Tasks {

    private Tasks() {
    }

    public static <T> Task<T> forResult(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <T> Task<T> forException(Exception exception) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(exception);
        return source.getTask();
    }

    /**
     * A null collection throws here, where the library returns a finished task with an empty list.
     */
    public static Task<List<Task<?>>> whenAllComplete(Collection<? extends Task<?>> tasks) {
        List<Task<?>> all = new ArrayList<>(tasks);
        TaskCompletionSource<List<Task<?>>> source = new TaskCompletionSource<>();
        if (all.isEmpty()) {
            source.setResult(all);
            return source.getTask();
        }
        int[] left = {all.size()};
        for (Task<?> task : all) {
            task.addOnCompleteListener(t -> {
                if (--left[0] == 0) {
                    source.setResult(all);
                }
            });
        }
        return source.getTask();
    }

    public static <T> T await(Task<T> task, long timeout, TimeUnit unit)
            throws ExecutionException, InterruptedException, TimeoutException {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Must not be called on the main application thread");
        }
        task.await(unit.toMillis(timeout));
        if (!task.isComplete()) {
            throw new TimeoutException("Timed out waiting for Task");
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
