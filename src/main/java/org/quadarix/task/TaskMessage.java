/*
 * Pairs a task with the varargs payload carried in ResultHandler messages.
 */
package org.quadarix.task;

final class TaskMessage<Data> {

    final BackgroundTask3 task;
    final Data[] data;

    TaskMessage(BackgroundTask3 task, Data... data) {
        this.task = task;
        this.data = data;
    }
}
