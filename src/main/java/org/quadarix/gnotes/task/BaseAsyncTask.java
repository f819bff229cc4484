/*
 * Wraps an Android AsyncTask in a private Runner so subclasses override plain hooks without
 * generics. Runner forwards each AsyncTask stage to the matching hook. It catches any throwable
 * from the work so that it reaches onError on the main thread.
 */
package org.quadarix.gnotes.task;

import android.os.AsyncTask;

/**
 * Work on a background thread with its result or error handed back on the main thread:
 * onPreExecute, then doInBackground off the main thread, then onResult, or onError if
 * doInBackground threw.
 */
public abstract class BaseAsyncTask {

    /**
     * One Runner is created with each object, and an AsyncTask may run only once, so execute works
     * once per instance.
     */
    private final Runner runner = new Runner();

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground();

    protected void onResult(Object result) {
    }

    protected void onError(Throwable e) {
    }

    public final void execute() {
        runner.execute();
    }

    private final class Runner extends AsyncTask<Void, Void, Object> {
        private Throwable error;

        @Override
        protected void onPreExecute() {
            BaseAsyncTask.this.onPreExecute();
        }

        @Override
        protected Object doInBackground(Void... params) {
            try {
                return BaseAsyncTask.this.doInBackground();
            } catch (Throwable e) {
                // The error is kept in a field and null is returned. onPostExecute checks the
                // field, so a null result alone never means failure.
                error = e;
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            if (error != null) {
                onError(error);
            } else {
                onResult(result);
            }
        }
    }
}
