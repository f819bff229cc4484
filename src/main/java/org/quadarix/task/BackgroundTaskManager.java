package org.quadarix.task;

import android.os.Handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs BackgroundTask2 callbacks on a single worker thread and reports start, finish and error to
 * registered listeners.
 */
public final class BackgroundTaskManager {

    protected List<BackgroundTaskListener> listeners =
            new ArrayList<BackgroundTaskListener>();
    /**
     * Bound to the constructing thread's looper. Notifications, counter updates and the idle check
     * all run there.
     */
    protected Handler handler = new Handler();
    /**
     * Maps each running task to its start time in milliseconds, as compared by IdleCheckTask.
     */
    protected HashMap<ManagedTask<?>, Long> runningTasks =
            new HashMap<ManagedTask<?>, Long>();
    protected AtomicInteger runningCount = new AtomicInteger(0);
    /**
     * Single thread, so tasks submitted through execute run one after another in submission order.
     */
    protected ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * 30,000 ms. A task still in runningTasks after this long is cancelled by the idle check.
     */
    protected long idleTimeout = 30L * 1000L;
    Runnable cleanupTask = new IdleCheckTask(this);

    public BackgroundTaskManager() {
        this.idleTimeout = 30L * 1000L;
        // The first idle check runs one second after construction and then reschedules itself
        // until shutdown.
        handler.postDelayed(cleanupTask, 1000L);
    }

    /**
     * Use this method to register your class as a listener to background task.
     *
     * @param listener An instance of the class that desires to know about the async task
     *                 status changes like start, error, finish, etc.
     */
    public final synchronized void addListener(BackgroundTaskListener listener) {
        listeners.add(listener);
    }

    /**
     * The following should be called from unregister your class as a listener to background
     * task listening.
     *
     * @param listener the listener to remove.
     */
    public final synchronized void removeListener(BackgroundTaskListener listener) {
        listeners.remove(listener);
    }

    /**
     * Triggered on start of one or more BackgroundTasks.
     */
    protected final void notifyStart() {
        handler.post(new StartNotifier(this));
    }

    /**
     * Triggered once all the running Background tasks complete execution.
     */
    protected final void notifyFinish() {
        handler.post(new FinishNotifier(this));
    }

    /**
     * Triggered if any of the BackgroundTasks ends with an error.
     */
    protected final void notifyError(Throwable e) {
        // Runs on the caller's thread. ErrorNotifier invokes it on the handler thread.
        for (BackgroundTaskListener listener : listeners) {
            listener.onError(e);
        }
    }

    /**
     * Execute the background task
     *
     * @param task the task callbacks to run.
     */
    public final <T> Future<T> execute(BackgroundTask2<T> task) {
        // BackgroundTask instances get the two-phase wrapper; other callbacks get a plain
        // ManagedTask.
        ManagedTask<T> mTask = createTask(task);
        TaskFutureHandle<T> handle = new TaskFutureHandle<T>(this, mTask);
        // preExecute runs on the calling thread before this returns.
        mTask.executeOnExecutor(executor);
        return handle;
    }

    @SuppressWarnings("unchecked")
    <T> ManagedTask<T> createTask(BackgroundTask2<T> task) {
        ManagedTask<T> mTask;
        if(task instanceof BackgroundTask) {
            mTask = new TwoPhaseManagedTask<T>(this, (BackgroundTask<T>) task);
        } else {
            mTask = new ManagedTask<T>(this, task);
        }
        return mTask;
    }

    public final void shutdown() {
        handler.removeCallbacks(cleanupTask);
        // Stops the idle check and interrupts the running task. Queued tasks are dropped without
        // running.
        executor.shutdownNow();
    }

}
