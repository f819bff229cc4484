/*
 * Posted to the main thread by SimpleAsyncTask to deliver an exception thrown by doInBackground to
 * onBackgroundException.
 */
package org.quadarix.gnotes.async;

final class ExceptionNotifier implements Runnable {
    final SimpleAsyncTask task;
    final Exception error;

    ExceptionNotifier(SimpleAsyncTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        task.onBackgroundException(error);
    }
}
