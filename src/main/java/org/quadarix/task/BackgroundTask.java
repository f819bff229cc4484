package org.quadarix.task;

/**
 *
 * The interface shall perform preExecure and postExecute on the calling thread.
 * Only one of the following will be invoked once the thread execution is compelte.
 *
 * <li>Successful execute should call - postExecute method.</li>
 * <li>Exception on execute is reported to the manager's listeners - onError with the exception.</li>
 * <li>Cancel invocation of task should invoke - onCancel.</li>
 *
 * <br/><br/>For long running process or streams, a first part of the operation can be executed in the background thread.<br/><br/>
 *
 */
public interface BackgroundTask<T> extends BackgroundTask2<T> {

    /**
     * Optional method (if not required, return true) which allows performing a step(s) in the background thread
     * before doInbackground.
     * <br/></br>Callback options in order.
     * <li>onPreExecute</li>
     * <li>doFirstPhaseInBackground</li>
     * <li>Must return true to continue with doInbackground.</li>
     * <li>doInbackground</li>
     * <li>postExecute</li>
     * @return boolean
     */
    boolean doFirstPhaseInBackground();
}
