/*
 * Sync exception whose getErrorCode always returns username_not_exist; constructors forward an
 * optional message.
 */
package org.quadarix.gnotes.sync.exception;

public class UsernameNotExistException extends GNotesSyncException {

	public UsernameNotExistException() {
	}

	public UsernameNotExistException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "username_not_exist";
	}

}
