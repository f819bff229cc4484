/*
 * Posted by notifyStart on the manager's handler. It calls onStart on every listener registered at
 * the time it runs.
 */
package org.quadarix.task;

final class StartNotifier implements Runnable {

    final BackgroundTaskManager manager;

    StartNotifier(BackgroundTaskManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        for (BackgroundTaskListener listener : manager.listeners) {
            listener.onStart();
        }
    }
}
