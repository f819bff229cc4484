/*
 * Sync exception whose getErrorCode always returns user_not_sign_on; both constructors only
 * forward an optional message to GNotesSyncException.
 */
package org.quadarix.gnotes.sync.exception;

public class AuthenticationErrorException extends GNotesSyncException {

	private static final long serialVersionUID = 7135466631215128675L;

	public AuthenticationErrorException() {

	}

	public AuthenticationErrorException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "user_not_sign_on";
	}
}
