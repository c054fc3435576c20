// Stand-in for Play Core's com.google.android.play.core.tasks.Task (app update, an outside host): a task
// that already holds its result and hands it to success listeners on the main thread.
package com.google.android.play.core.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<ResultT> {
    private final ResultT result;

    private Task(ResultT result) {
        this.result = result;
    }

    public static <ResultT> Task<ResultT> completed(ResultT result) {
        return new Task<>(result);
    }

    public boolean isComplete() {
        return true;
    }

    public boolean isSuccessful() {
        // Always true here, while a real task can also fail or still be pending.
        return true;
    }

    public ResultT getResult() {
        return result;
    }

    public Task<ResultT> addOnSuccessListener(final OnSuccessListener<? super ResultT> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        return this;
    }
}
