package org.quadarix.task;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * <p>Task modeled on {@code android.os.AsyncTask}.</p>
 * <p>
 * Usage:<br/>
 * <code>
 * new BackgroundTask3&lt;Void,Void,String&gt;() {<br/>
 * &nbsp;&nbsp;protected String doInBackground() {<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;//implement background logic<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;return "result";<br/>
 * &nbsp;&nbsp;}<br/>
 * }.execute();<br/>
 * </code>
 * </p>
 *
 */
@SuppressWarnings("unchecked")
public abstract class BackgroundTask3<Params, Progress, Result> {

    /**
     * Holds at most 10 waiting tasks. The pool grows past its 5 core threads only when this queue
     * is full, so up to 10 submissions can wait while other threads are still idle.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
    private static final ThreadFactory threadFactory = new TaskThreadFactory();
    /**
     * Keeps 5 core threads and allows up to 128. Threads above the core count exit after 10
     * seconds idle. All BackgroundTask3 instances share this pool.
     */
    private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 10, TimeUnit.SECONDS,
            workQueue, threadFactory);
    /**
     * Static and built with the no-argument Handler constructor, so it binds to the looper of the
     * thread that first loads this class. onPostExecute and onCancelled run on that thread.
     */
    static final ResultHandler handler = new ResultHandler();

    /**
     * Volatile because execute writes it on the calling thread, the handler thread writes
     * FINISHED, and any thread may read it through getStatus.
     */
    volatile Status status = Status.PENDING;
    private final ParamsCallable<Params, Result> worker = new WorkerCallable(this);
    /**
     * Runs the worker on a pool thread. Its done() hands the outcome to the handler.
     */
    final FutureTask<Result> future = new TaskFuture(this, worker);

    /**
     * get the current execution status of the task.
     *
     * @return Status
     * @see Status
     */
    public final Status getStatus() {
        return status;
    }

    /**
     * Inheriting class can override this method perform any actions before the task is executed in
     * the calling thread.
     */
    protected void onPreExecute() {
    }

    /**
     * Inheriting class can override this method perform any actions once the background task is
     * complete.
     */
    protected void onPostExecute(Result result) {
    }

    /**
     * Invoked for progress messages; does nothing.
     */
    protected static void onProgressUpdate() {
    }

    /**
     * Inheriting class can override this method perform any actions when the execution is
     * cancelled.
     */
    protected void onCancelled() {
    }

    /**
     * Returns true if the task is already marked as cancelled.
     *
     * @return boolean
     */
    public final boolean isCancelled() {
        // True only when cancel succeeded before the future completed.
        return future.isCancelled();
    }

    /**
     * Try to cancel the task. This call does not guarantee that the task is cancelled, if the
     * execution has already started, depending on the mayInterruptIfRunning value the executaion
     * may still be running upon completion of this call.
     *
     * @param mayInterruptIfRunning indicator on whether to forcefully cancel the running
     *                              execution or not.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return future.cancel(mayInterruptIfRunning);
    }

    /**
     * blocks the calling thread until the task is complete.
     *
     * @return Result computed result of type Result from the task execution.
     * @throws InterruptedException if the calling thread is interrupted while waiting.
     * @throws ExecutionException   if the background task threw an exception.
     */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /**
     * blocks the calling thread until the task is complete.
     *
     * @return Result computed result of type Result from the task execution.
     * @throws InterruptedException if the calling thread is interrupted while waiting.
     * @throws ExecutionException   if the background task threw an exception.
     * @throws TimeoutException     exception is thrown if the background process timesout relative
     *                              to the value specified as part of the param(s).
     */
    public final Result get(long timeout, TimeUnit unit) throws InterruptedException,
            ExecutionException, TimeoutException {
        return future.get(timeout, unit);
    }

    /**
     * <p>
     * abstract background method that needs to be implemented for executing the background
     * logic. This method runs on a worker thread and should avoid updating UI directly.
     * </p>
     * <p>
     * All operation on the callback objects - preExecute, postExecure, cancel are done on the
     * calling thread, therefore UI related operations are permitted. The doInBackground
     * method will run on the defined executor thread.
     * </p>
     *
     * @return computed result;
     */
    protected abstract Result doInBackground();

    /**
     * Starts the work on the task on the shared thread pool.
     * <p>
     * If this method is called more than once for the same instance, an java.lang.IllegalStateException is thrown;
     *
     * @param params optional zero or more number of parameters of type Params.
     * @return instance of {@code this} to allow for nested method calls.
     */
    public final BackgroundTask3<Params, Progress, Result> execute(Params... params) {
        // Only a PENDING task may start and every other status throws, so each instance runs at
        // most once.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");

                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once)");
            }
        }

        // Set before onPreExecute, so a nested execute call from onPreExecute throws instead of
        // submitting twice.
        status = Status.RUNNING;

        // Runs synchronously on the caller's thread before any background work is queued.
        onPreExecute();

        // Must be assigned before submission. Handing the task to the executor makes this write
        // visible to the worker thread.
        worker.params = params;
        executor.execute(future);

        return this;
    }

    /**
     * Execute the task on a user defined executor.
     *
     * @param exec   executor that runs the task.
     * @param params optional zero or more number of parameters of type Params.
     * @return instance of {@code this} to allow for nested method calls.
     */
    public final BackgroundTask3<Params, Progress, Result> executeOnExecutor(
            ExecutorService exec, Params... params) {
        // Same single-run rule as execute. Only the executor differs.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");

                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed "
                                    + "(a task can be executed only once)");
            }
        }

        status = Status.RUNNING;

        onPreExecute();

        worker.params = params;
        exec.execute(future);

        return this;
    }
}
