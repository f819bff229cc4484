/*
 * Posted to the main thread by SimpleAsyncTask to deliver the result of doInBackground to
 * onPostExecute; the raw types carry the result unchecked.
 */
package org.quadarix.gnotes.async;

final class ResultNotifier implements Runnable {
    final SimpleAsyncTask task;
    final Object result;

    ResultNotifier(SimpleAsyncTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @Override
    public final void run() {
        task.onPostExecute(result);
    }
}
