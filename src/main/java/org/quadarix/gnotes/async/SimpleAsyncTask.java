/*
 * Runs doInBackground on a new thread and reports back on the main thread. execute calls
 * onPreExecute on the caller's thread and then starts the thread. run then posts either the result
 * or a thrown Exception to a Handler on the main looper.
 */
package org.quadarix.gnotes.async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple async task without using AsyncTask
 * 
 */
public abstract class SimpleAsyncTask<T> implements Runnable {

    private Handler handler;

    private final AtomicBoolean mCancelled;

    public SimpleAsyncTask() {
        mCancelled = new AtomicBoolean();
        // Bound to the main looper, so the task can be constructed on any thread and its callbacks
        // still run on the main thread.
        handler = new Handler(Looper.getMainLooper());
    }

    protected void onPreExecute() {
    }

    protected abstract T doInBackground();

    protected void onPostExecute(T result) {
    }

    protected void onBackgroundException(Throwable ex) {
    }

    public boolean isCancelled() {
        return mCancelled.get();
    }

    /**
     * Stores the argument as the cancelled flag; nothing here stops the thread, so doInBackground
     * must poll isCancelled to end early.
     */
    public void cancel(boolean interrupt) {
        mCancelled.set(interrupt);
    }

    @Override
    public void run() {
        try {
            T result = doInBackground();
            postExecute(result);
        } catch (Exception ex) {
            throwException(ex);
        }
    }

    private void throwException(final Exception exception) {
        handler.post(new ExceptionNotifier(this, exception));
    }

    /**
     * Each call starts another thread, so calling execute twice runs doInBackground twice.
     */
    public void execute() {
        onPreExecute();
        new Thread(this).start();
    }

    private void postExecute(T result) {
        handler.post(new ResultNotifier(this, result));
    }
}
