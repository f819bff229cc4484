/*
 * Adds a first phase, doFirstPhaseInBackground, which runs before any counter change. If it
 * returns false or throws, the task ends with null and no start notice. The second phase delivers
 * postExecute itself through ResultPoster, so the onPostExecute override only drops the
 * runningTasks entry and re-posts any scheduled repeat.
 */
package org.quadarix.task;

final class TwoPhaseManagedTask<T> extends ManagedTask<T> {

    final BackgroundTaskManager manager2;
    BackgroundTask<T> task;

    public TwoPhaseManagedTask(BackgroundTaskManager manager, BackgroundTask<T> task) {
        super(manager, task);
        this.manager2 = manager;
        this.task = task;
    }

    @Override
    protected final T doInBackground() {
        return runInBackground();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected final T runInBackground() {
        Object result = null;

        try {
            if (!task.doFirstPhaseInBackground()) {
                return null;
            }
        } catch (Exception e) {
            notifyError(e);
            return null;
        }

        if (!callbacks.isQuiet()) {
            manager2.handler.post(new FirstPhaseStarter(this));
        }


        boolean error = false;
        try {
            result = callbacks.doInbackground();
            // ResultPoster is posted before PhaseEndRunner in finally, so on the same handler
            // postExecute runs before any finish notice.
            manager2.handler.post(new ResultPoster(this, result));
        } catch (Throwable t) {
            error = true;
            notifyError(t);
            return null;
        } finally {
            if (!callbacks.isQuiet()) {
                manager2.handler.post(new PhaseEndRunner(this, error));
            }
        }
        return (T) result;
    }

    /**
     * This does not call callbacks.postExecute, because ResultPoster already delivered the result.
     */
    @Override
    protected final void onPostExecute(T result) {
        manager2.runningTasks.remove(this);
        if (delayedTask != null && delayedTask.delayMillis > 0) {
            manager2.handler.postDelayed(delayedTask, delayedTask.delayMillis);
        }
    }
}
