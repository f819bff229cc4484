/*
 * Runs on the manager's handler about every second and cancels tasks whose start time in
 * runningTasks is older than idleTimeout. It then re-posts itself, and it stops only when shutdown
 * removes it.
 */
package org.quadarix.task;

import java.util.Iterator;
import java.util.Map;

final class IdleCheckTask implements Runnable {

    final BackgroundTaskManager manager;

    IdleCheckTask(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {

        // Cancel and drop tasks running longer than idleTimeout, rescanning after each removal
        if(!manager.runningTasks.isEmpty()) {
            // After each removal the loop breaks out of the for loop and rescans, because removing
            // from a HashMap while iterating it throws ConcurrentModificationException.
            boolean removed = true;
            while (removed) {
                removed = false;
                for (Map.Entry<ManagedTask<?>, Long> entry : manager.runningTasks.entrySet()) {

                    // With the 30000 ms timeout, an entry stamped at 0 and checked at 30500 gives
                    // 30500 > 30000, so it is cancelled.
                    if ((System.currentTimeMillis() - entry.getValue()) > manager.idleTimeout) {

                        if (entry.getKey().cancel(true)) {
                            manager.runningTasks.remove(entry.getKey());
                            removed = true;
                            break;
                        }
                    }
                }
            }
        }
        manager.handler.postDelayed(manager.cleanupTask, 1000L);
    }
}
