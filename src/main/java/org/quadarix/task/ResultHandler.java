/*
 * Runs TaskMessages from TaskFuture on the Looper of the thread that created this Handler. Results
 * call onPostExecute and then mark the task FINISHED. Progress messages do nothing. Cancellation
 * calls onCancelled and leaves the status unchanged.
 */
package org.quadarix.task;

import android.os.Handler;
import android.os.Message;

final class ResultHandler extends Handler {

    static final int MESSAGE_POST_RESULT = 1;
    static final int MESSAGE_POST_PROGRESS = 2;
    static final int MESSAGE_CANCEL = 3;

    ResultHandler() {}

    @Override
    public final void handleMessage(Message msg) {
        TaskMessage result = (TaskMessage) msg.obj;
        switch (msg.what) {
            case MESSAGE_POST_RESULT:
                // There is only one result
                result.task.onPostExecute(result.task.isCancelled() ? null : result.data[0]);
                // The status is set after the callback returns, so isDone reports FINISHED only
                // once onPostExecute has completed.
                result.task.status = Status.FINISHED;
                break;
            case MESSAGE_POST_PROGRESS:
                BackgroundTask3.onProgressUpdate();
                break;
            case MESSAGE_CANCEL:
                result.task.onCancelled();
        }
    }

}
