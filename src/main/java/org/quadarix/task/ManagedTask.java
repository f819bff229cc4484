/*
 * Adapts BackgroundTask2 callbacks to the BackgroundTask3 lifecycle. Before execution, its start
 * time is stored in the manager's runningTasks for IdleCheckTask. For non-quiet callbacks, it
 * posts counter changes to the manager's handler around doInbackground. Errors go to listeners
 * through ErrorNotifier. After postExecute, a linked ScheduledRunnable is re-posted so the work
 * repeats.
 */
package org.quadarix.task;

class ManagedTask<T> extends BackgroundTask3<Void, Throwable, T> {

    final BackgroundTaskManager manager;
    ScheduledRunnable<T> delayedTask = null;
    BackgroundTask2<T> callbacks;

    public ManagedTask(BackgroundTaskManager manager, BackgroundTask2<T> callbacks) {
        this.manager = manager;
        this.callbacks = callbacks;
    }

    @Override
    protected final void onPreExecute() {
        // The key is this task and the value is its start time, which IdleCheckTask compares
        // against idleTimeout.
        manager.runningTasks.put(this, System.currentTimeMillis());
        callbacks.preExecute();
    }

    @Override
    protected void onPostExecute(T result) {
        manager.runningTasks.remove(this);
        callbacks.postExecute(result);
        // A delay of zero or less, such as the -1 set by ScheduledTaskFuture.cancel, stops the
        // repetition.
        if (delayedTask != null && delayedTask.delayMillis > 0) {
            manager.handler.postDelayed(delayedTask, delayedTask.delayMillis);
        }
    }

    @Override
    protected T doInBackground() {
        return runInBackground();
    }

    protected T runInBackground() {
        Object result;

        boolean error = false;
        // Quiet callbacks skip the counter, so they never trigger start or finish notices.
        if (!callbacks.isQuiet()) {
            manager.handler.post(new CounterIncrement(this));
        }
        try {
            result = callbacks.doInbackground();
        } catch (Throwable t) {
            error = true;
            notifyError(t);
            return null;
        } finally {
            if (!callbacks.isQuiet()) {
                manager.handler.post(new CounterDecrement(this, error));
            }
        }

        return (T) result;
    }

    protected final void notifyError(Throwable e) {
        manager.handler.post(new ErrorNotifier(this, e));
    }

    @Override
    protected final void onCancelled() {
        callbacks.onCancel(true);
        manager.runningTasks.remove(this);
    }

    @Override
    public String toString() {
        return super.toString() + " - (" + callbacks + "count " + manager.runningCount + ", running tasks size - " +
                manager.runningTasks.size() + ")";
    }
}
