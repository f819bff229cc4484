/*
 * Future for repeated work driven by a ScheduledRunnable. A null scheduled means the repetition
 * has been cancelled, so isCancelled and isDone both test only that field. get always throws,
 * because the repetition has no single result.
 */
package org.quadarix.task;

import java.util.ArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

final class ScheduledTaskFuture<T> implements Future<T> {

    ArrayList<ManagedTask<T>> tasks;
    ScheduledRunnable<T> scheduled;
    BackgroundTaskManager manager;

    @Override
    public final boolean cancel(boolean mayInterruptIfRunning) {
        boolean rv = false;
        if (scheduled != null) {
            // Setting -1 stops any running task from re-posting the runnable in onPostExecute.
            scheduled.delayMillis = -1L;
            manager.handler.removeCallbacks(scheduled);
            scheduled = null;
            // If no run has started yet, the cancel succeeds outright. Otherwise it returns true
            // if at least one started task accepted cancellation. A second call returns false
            // because scheduled is already null.
            if (tasks.isEmpty()) {
                rv = true;
            } else {
                for (ManagedTask<T> task : tasks) {
                    rv = task.cancel(mayInterruptIfRunning) || rv;
                }
            }
        }
        return rv;
    }

    @Override
    public final T get() {
        throw new UnsupportedOperationException();
    }

	@Override
	public final T get(long timeout, TimeUnit unit) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isCancelled() {
		return scheduled == null;
	}

    @Override
    public final boolean isDone() {
        return scheduled == null;
    }

    @Override
    public final String toString() {
        return "Schedule Future (" + scheduled + ")";
    }

}
