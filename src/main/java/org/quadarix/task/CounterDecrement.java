/*
 * Runs on the manager's handler after a non-quiet task's background work ends. The decrement that
 * brings runningCount to zero sends a finish notice, unless that task failed.
 */
package org.quadarix.task;

final class CounterDecrement implements Runnable {

    final ManagedTask task;
    final boolean error;

    CounterDecrement(ManagedTask task, boolean error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        if (task.manager.runningCount.decrementAndGet() == 0 && !error) {
            task.manager.notifyFinish();
        }
    }
}
