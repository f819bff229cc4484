package org.quadarix.task;

/**
 * Indicates the current status of the task. Each task can be in one of the following states.
 *
 */
public enum Status {
    /**
     * Indicates that the task has not been executed yet.
     */
    PENDING,
    /**
     * Indicates that the task is currently running.
     */
    RUNNING,
    /**
     * Indicates that the task has finished its execution.
     */
    FINISHED
}
