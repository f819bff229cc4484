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
 * 
 *
 */
public interface BackgroundTask2<T> {

	/**
	 * The following method shall be called on the calling thread.
	 * This method, if user defined shall be called before to executing the background logic.
	 * 
	 * <p/>Method called for you pre task exection logic.
	 */
	void preExecute();

	/**
	 * This method shall be called on the calling thread after the task is complete.
	 * 
	 * @param result returns the a computed result of type Result after the {@code doInbackground} method call has completed.
	 */
	void postExecute(T result);

    /**
     * This method shall be called on the calling thread when a task is cancelled.  
     *
     * @param forceful that has been cancelled.
     */
    void onCancel(Boolean forceful);

    /**
     * <p>non-UI Thread method that mandates implementation of the background logic that does not update the UI. 
     * This method runs on a worker thread and should avoid updating UI directly.</p> 
     * 
     * <p>All operation on the callback objects - preExecute, postExecure, cancel are done on the 
     * calling thread, therefore UI related operations are permitted. The doInBackground 
     * method will run on the defined executor thread.</p> 
     * 
     * @return computed result;
     */
    T doInbackground();

    /**
     * Returns true to keep this task out of the manager's start and finish notifications.
     */
    boolean isQuiet();



}
