/*
 * Main-thread runnable that passes the computed result to the task's onResult and only then marks
 * the task as not running.
 */
package org.quadarix.gnotes.task;

final class ResultPost implements Runnable {

    final BackgroundTask task;
    final Object result;

    ResultPost(BackgroundTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.onResult(result);
        task.running.set(false);
    }
}
