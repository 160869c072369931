// Stand-in for Play services' Task (com.google.android.gms.tasks): a working replacement that
// holds a result or a failure and hands it to its listeners on the main looper.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library, where Task is abstract, this class is concrete and has no cancellation, so
 * there is no isCanceled and no cancelled state passes through continueWithTask or Tasks.await.
 */
public class Task<TResult> {

    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    protected Task() {
    }

    /** Completes the task once; listeners already added run on the main looper. */
    protected void complete(TResult result, Exception exception) {
        List<Runnable> run;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            this.result = result;
            this.exception = exception;
            run = new ArrayList<>(waiting);
            waiting.clear();
            notifyAll();
        }
        for (Runnable runnable : run) {
            post(runnable);
        }
    }

    private void whenComplete(Runnable runnable) {
        synchronized (this) {
            if (!complete) {
                waiting.add(runnable);
                return;
            }
        }
        post(runnable);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    synchronized void await(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!complete && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    public synchronized <X extends Throwable> TResult getResult(Class<X> type) throws X {
        if (type.isInstance(exception)) {
            throw type.cast(exception);
        }
        return getResult();
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        whenComplete(() -> {
            if (exception != null) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        TaskCompletionSource<R> next = new TaskCompletionSource<>();
        whenComplete(() -> {
            try {
                continuation.then(this).addOnCompleteListener(t -> next.getTask().complete(t.result, t.exception));
            } catch (Exception e) {
                next.setException(e);
            }
        });
        return next.getTask();
    }
}
