/*
 * Posted only after a two-phase task's first phase returns true. The increment that takes
 * runningCount from 0 to 1 sends the start notice.
 */
package org.quadarix.task;

final class FirstPhaseStarter implements Runnable {

    final TwoPhaseManagedTask task;

    FirstPhaseStarter(TwoPhaseManagedTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        if (task.manager2.runningCount.incrementAndGet() == 1) {
            task.manager2.notifyStart();
        }
    }
}
