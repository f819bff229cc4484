/*
 * Carries a task's throwable onto the manager's handler thread, where notifyError passes it to
 * each listener's onError.
 */
package org.quadarix.task;

final class ErrorNotifier implements Runnable {

    final ManagedTask task;
    final Throwable e;

    ErrorNotifier(ManagedTask task, Throwable e) {
        this.task = task;
        this.e = e;
    }

    @Override
    public final void run() {
        task.manager.notifyError(e);
    }
}
