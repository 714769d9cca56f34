/*
 * Stand-in for Play services' Task (not served by any registry here). A task of the in-memory
 * Firestore stand-in is already complete when it is handed out; as with the real SDK, its
 * listeners run later, one at a time and in the order they were added, on one callback thread,
 * never inside the call that adds them.
 */
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Task<TResult> {
    private static final ExecutorService CALLBACK_THREAD = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "task-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public TResult getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        CALLBACK_THREAD.execute(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            CALLBACK_THREAD.execute(() -> listener.onFailure(exception));
        }
        return this;
    }

    /**
     * The in-memory tasks are never cancelled, so this listener never runs.
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
