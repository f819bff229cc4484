/*
 * Base class for image tasks with a cancelled flag and status, plus shared executors: a bounded
 * thread pool and a serial executor that feeds it one task at a time. ResultHandler calls
 * onPostExecute or onCancelled once a result arrives, chosen by the flag.
 */
package org.quadarix.gnotes.imageloader;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class ImageTask<Params, Progress, Result> {
	/**
	 * Names pool threads ImageTask #1, #2 and so on, counting every thread the pool creates.
	 */
	private static final ThreadFactory threadFactory = new ThreadFactory() {
		private final AtomicInteger count = new AtomicInteger(1);

		@Override
		public Thread newThread(Runnable r) {
			return new Thread(r, "ImageTask #" + count.getAndIncrement());
		}
	};

	public final static Executor threadPoolExecutor;
	public final static Executor serialExecutor;
	private static final ResultHandler handler = new ResultHandler();
	static {
		final BlockingQueue<Runnable> poolQueue = new LinkedBlockingQueue<Runnable>(
				10);

		// Runs 5 core threads and adds more, up to 128, only when the 10-slot queue is full; extra
		// idle threads exit after 1 second. When all threads are busy and the queue is full, the
		// oldest queued task is silently dropped.
		threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
				poolQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

		serialExecutor = new SerialExecutor();
	}
	/**
	 * The static block above has already run, so serialExecutor is set when this initializer reads
	 * it.
	 */
	private static volatile Executor defaultExecutor = serialExecutor;

	volatile TaskStatus status;
	AtomicBoolean cancelled = new AtomicBoolean();
	private FutureTask<Result> future;

	protected void onPostExecute(Result result) {
	}

	protected static void onTaskFinished() {
	}

	protected void onCancelled(Result result) {
	}

	public final boolean isCancelled() {
		return cancelled.get();
	}

	/**
	 * The flag is set first, so a result arriving later still goes to onCancelled. Returns false
	 * when there is no future or it already completed, though the flag stays set.
	 */
	public final boolean cancel() {
		cancelled.set(true);
		return future != null && future.cancel(true);
	}
}
