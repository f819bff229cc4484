/*
 * Runs doInBackground on a new thread for each execute call. It delivers the result or the caught
 * exception to the main looper through ResultPost or ErrorPost, which call onResult or onError and
 * then clear running. execute sets running and calls onPreExecute on the caller's thread before
 * starting the thread. cancel only sets done, which isDone reports.
 */
package org.quadarix.gnotes.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<T> implements Runnable {

    private Handler handler;
    private final AtomicBoolean done;
    final AtomicBoolean running;

    protected BackgroundTask() {
        // Bound to the main looper, so onResult and onError run on the UI thread whatever thread
        // calls execute.
        handler = new Handler(Looper.getMainLooper());
        done = new AtomicBoolean();
        running = new AtomicBoolean();
    }

    public final boolean isDone() {
        return done.get();
    }

    public final boolean isRunning() {
        return running.get();
    }

    public final void cancel() {
        done.set(true);
    }

    @Override
    public void run() {
        try {
            T result = doInBackground();
            handler.post(new ResultPost(this, result));
        } catch (Exception ex) {
            handler.post(new ErrorPost(this, ex));
        }
    }

    protected abstract T doInBackground();

    protected void onPreExecute() {
    }


    protected void onResult(T result) {
    }

    protected void onError(Throwable th) {
    }

    public final void execute() {
        running.set(true);
        onPreExecute();
        new Thread(this).start();
    }
}
