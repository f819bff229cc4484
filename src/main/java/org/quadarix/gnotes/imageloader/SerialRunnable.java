/*
 * Wraps a task so its executor starts the next queued one afterwards.
 */
package org.quadarix.gnotes.imageloader;

final class SerialRunnable implements Runnable {
	final SerialExecutor executor;
	final Runnable runnable;

	SerialRunnable(SerialExecutor executor, Runnable runnable) {
		this.executor = executor;
		this.runnable = runnable;
	}

	@Override
	public final void run() {
		// finally advances the queue even if the task throws, so one failure cannot stall the
		// executor.
		try {
			runnable.run();
		} finally {
			executor.scheduleNext();
		}
	}
}
