package org.quadarix.task;

/**
 *
 * UI component(s) that needs to be aware of any changes to the background task (when the task starts, when it ends,
 * when it error's out, etc) should implemented this interface and register themselves with the manager.
 * See {@link org.quadarix.task.BackgroundTaskManager#addListener(BackgroundTaskListener)}
 * <p/>
 * Note: It is the responsibility of the Component(s) implementing this interface to remove
 * themselves from the listeners list once they are done with their view/activity.
 * Failing to do so will cause the objects to leak.
 *
 *
 */
public interface BackgroundTaskListener {

    /**
     * This method will be called when the very first task is kicked off, that is this method
     * will only be called when the {@code runningCount} goes from 0 to 1.
     *
     * @see BackgroundTaskManager#executor
     */
    void onStart();

    /**
     * This method will be called once there are no more active tasks, unless the last task
     * to finish failed.
     */
    void onFinish();

    /**
     * This method will be called every time one of the tasks fails. Implementing classes should
     * consider this method to be called on the UI thread.
     *
     * @param throwable the error thrown by the task.
     */
    void onError(Throwable throwable);
}
