/*
 * Each run creates a fresh managed task for the same callbacks and records it in the future's task
 * list. It links itself as delayedTask so the finished task re-posts this runnable. It then starts
 * the task on BackgroundTask3's shared pool instead of the manager's executor.
 */
package org.quadarix.task;

final class ScheduledRunnable<T> implements Runnable {

    BackgroundTask2<T> task;
    BackgroundTaskManager manager;
    private ScheduledTaskFuture<T> future;
    long delayMillis;

    @Override
    public final void run() {
        ManagedTask<T> mTask;
        mTask = manager.createTask(task);
        mTask.delayedTask = this;
        future.tasks.add(mTask);
        mTask.execute();
    }

    @Override
    public final String toString() {
        return super.toString() + " " + task;
    }
}
