/*
 * FutureTask whose done hook runs on the thread that completed or cancelled it and forwards the
 * outcome to the static ResultHandler. A normal result becomes MESSAGE_POST_RESULT and a
 * cancellation becomes MESSAGE_CANCEL. An exception from doInBackground is rethrown as a
 * RuntimeException on that thread, and no message is sent.
 */
package org.quadarix.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

final class TaskFuture extends FutureTask {

    final BackgroundTask3 task;

    @SuppressWarnings("unchecked")
    TaskFuture(BackgroundTask3 task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected final void done() {
        Object result = null;
        try {
            // done runs only after completion, so this get does not block.
            result = get();
        } catch (InterruptedException e) {
            // An interrupt is only logged. Execution then falls through and posts a null result.
            Log.w("AsyncTask", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing "
                    + "doInBackground()", e.getCause());
        } catch (CancellationException e) {
            BackgroundTask3.handler.obtainMessage(ResultHandler.MESSAGE_CANCEL,
                    new TaskMessage(task, (Object[])null)).sendToTarget();
            // Returning here keeps a cancelled task from also receiving a result message.
            return;
        } catch (Throwable t) {
            throw new RuntimeException("An error occured while executing "
                    + "doInBackground()", t);
        }

        // The result is wrapped as a one-element array, which ResultHandler reads back as data[0].
        BackgroundTask3.handler.obtainMessage(ResultHandler.MESSAGE_POST_RESULT,
                new TaskMessage(task, result)).sendToTarget();
    }
}
