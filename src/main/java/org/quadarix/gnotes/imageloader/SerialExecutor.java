/*
 * Runs tasks one after another on the shared pool. execute queues a wrapped task and starts it
 * only when none is active, and each SerialRunnable calls scheduleNext when it finishes. Both
 * methods lock this executor.
 */
package org.quadarix.gnotes.imageloader;

import android.annotation.TargetApi;
import android.os.Build;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
final class SerialExecutor implements Executor {
	final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
	Runnable active;

	@Override
	public synchronized void execute(final Runnable r) {
		tasks.offer(new SerialRunnable(this, r));
		if (active == null) {
			scheduleNext();
		}
	}

	protected synchronized void scheduleNext() {
		// Sets active to null on an empty queue, so the next execute starts work again.
		if ((active = tasks.poll()) != null) {
			ImageTask.threadPoolExecutor.execute(active);
		}
	}
}
