package org.quadarix.gnotes.sync.oauth2;

/**
 * Callbacks from a dialog flow such as the OAuth login.
 */
public interface GenericDialogListener {
	/**
	 * Called when a dialog completes.
	 * 
	 * @param values
	 *            values extracted from the response.
	 */
	public void onComplete(String[] values);

	/**
	 * Called when the dialog reports an error.
	 */
	public void onError(String error);

	/**
	 * Called when a dialog is cancelled by the user.
	 */
	public void onCancel();

	/**
	 * Receives the "code" query value when the redirect carries no error.
	 */
	void requestCallback(String url);

}
