/*
 * Calls the two-phase callbacks' postExecute with the second-phase result on the manager's handler
 * thread.
 */
package org.quadarix.task;

final class ResultPoster implements Runnable {

    final TwoPhaseManagedTask task;
    final Object result;

    ResultPoster(TwoPhaseManagedTask task, Object result) {
        this.task = task;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        task.task.postExecute(result);
    }
}
