/*
 * Posted by notifyFinish on the manager's handler. It calls onFinish on every listener registered
 * at the time it runs.
 */
package org.quadarix.task;

final class FinishNotifier implements Runnable {

    final BackgroundTaskManager manager;

    FinishNotifier(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        for (BackgroundTaskListener listener : manager.listeners) {
            listener.onFinish();
        }
    }
}
