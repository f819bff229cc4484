/*
 * Turns TaskResult messages into task callbacks. Code 1 passes data[0] to onCancelled or
 * onPostExecute by the cancelled flag, then marks the task FINISHED; code 2 calls onTaskFinished.
 */
package org.quadarix.gnotes.imageloader;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {
	@SuppressWarnings("unchecked")
	@Override
	public final void handleMessage(Message message) {
		TaskResult result = (TaskResult) message.obj;
		switch (message.what) {
			case 1:
				// task finished with a result
				if (result.task.cancelled.get()) {
					result.task.onCancelled(result.data[0]);
				} else {
					result.task.onPostExecute(result.data[0]);
				}
				result.task.status = TaskStatus.FINISHED;
				break;
			case 2:
				ImageTask.onTaskFinished();
				break;
		}
	}
}
