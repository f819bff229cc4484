/*
 * Main-thread runnable that passes a caught exception to the task's onError and only then marks
 * the task as not running.
 */
package org.quadarix.gnotes.task;

final class ErrorPost implements Runnable {

    final BackgroundTask task;
    final Exception error;

    ErrorPost(BackgroundTask task, Exception error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        task.onError(error);
        task.running.set(false);
    }

}
