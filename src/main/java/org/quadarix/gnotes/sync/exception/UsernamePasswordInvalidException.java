/*
 * Sync exception whose getErrorCode always returns username_password_not_match; constructors
 * forward an optional message upward.
 */
package org.quadarix.gnotes.sync.exception;

public class UsernamePasswordInvalidException extends GNotesSyncException {

	public UsernamePasswordInvalidException() {
	}

	public UsernamePasswordInvalidException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "username_password_not_match";
	}
	
}
