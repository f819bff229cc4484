/*
 * Pairs a task with its result values. ResultHandler reads only data[0].
 */
package org.quadarix.gnotes.imageloader;

final class TaskResult<Data> {
	ImageTask task;
	Data[] data;
}
