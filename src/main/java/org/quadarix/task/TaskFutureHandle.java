/*
 * Future returned by the manager's execute, delegating each call to the wrapped ManagedTask. With
 * a null task, cancel and isCancelled return false, isDone returns false, and both get methods
 * return null instead of throwing.
 */
package org.quadarix.task;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class TaskFutureHandle<T> implements Future<T> {

    final BackgroundTaskManager manager;

	ManagedTask<T> task;
	
	public TaskFutureHandle(BackgroundTaskManager manager, ManagedTask<T> task) {
        this.manager = manager;
		this.task = task;
	}
	
	@Override
	public final boolean cancel(boolean mayInterruptIfRunning) {	
		// Delegates to the underlying FutureTask, so the result follows that task's cancel rules:
		// false once it has already completed.
		return (task != null) ? task.cancel(mayInterruptIfRunning) : false;
	}

	@Override
	public final T get() throws InterruptedException, ExecutionException {
		return (task != null) ? task.get() : null;
	}

	@Override
	public final T get(long timeout, TimeUnit unit) throws InterruptedException,
			ExecutionException, TimeoutException {
		return (task != null) ? task.get(timeout, unit) : null;
	}

	@Override
	public final boolean isCancelled() {
		return (task != null) ? task.isCancelled() : false;
	}

	@Override
	public final boolean isDone() {
		// Becomes true after onPostExecute sets FINISHED. A cancelled task stays RUNNING, so
		// it is also reported done once cancelled.
		return ((task != null) && (task.getStatus() == Status.FINISHED || task.isCancelled()));
	}

}
