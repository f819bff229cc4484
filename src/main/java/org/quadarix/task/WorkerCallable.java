/*
 * Callable that TaskFuture runs on the pool thread. It lowers the thread to background priority
 * and then calls the task's doInBackground.
 */
package org.quadarix.task;

final class WorkerCallable extends ParamsCallable {

    final BackgroundTask3 task;

    WorkerCallable(BackgroundTask3 task) {
        this.task = task;
    }

    @Override
    public final Object call() {
        android.os.Process
                .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        return task.doInBackground();
    }

}
