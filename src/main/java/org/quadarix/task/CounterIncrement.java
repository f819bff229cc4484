/*
 * Runs on the manager's handler before a non-quiet task's background work. Only the increment that
 * takes runningCount from 0 to 1 sends a start notice.
 */
package org.quadarix.task;

final class CounterIncrement implements Runnable {

    final ManagedTask task;

    CounterIncrement(ManagedTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.manager.runningCount.incrementAndGet() == 1) {
            task.manager.notifyStart();
        }
    }
}
