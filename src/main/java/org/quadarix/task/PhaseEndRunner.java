/*
 * Posted after a two-phase task's second phase. The decrement that reaches zero sends a finish
 * notice, unless that phase failed.
 */
package org.quadarix.task;

final class PhaseEndRunner implements Runnable {

    final TwoPhaseManagedTask task;
    final boolean error;

    PhaseEndRunner(TwoPhaseManagedTask task, boolean error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        if (task.manager2.runningCount.decrementAndGet() == 0 && !error) {
            task.manager2.notifyFinish();
        }
    }
}
