/*
 * Sync exception whose getErrorCode returns null, so it carries no code; constructors forward an
 * optional message.
 */
package org.quadarix.gnotes.sync.exception;

public class NetworkException extends GNotesSyncException {

	private static final long serialVersionUID = -8509957540943328464L;

	public NetworkException() {
	}

	public NetworkException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return null;
	}
}
