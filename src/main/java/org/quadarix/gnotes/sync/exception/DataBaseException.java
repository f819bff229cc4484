/*
 * Sync exception that carries no error code, since getErrorCode returns null; constructors forward
 * an optional message.
 */
package org.quadarix.gnotes.sync.exception;

public class DataBaseException extends GNotesSyncException {

	private static final long serialVersionUID = -8351399435321383367L;

	public DataBaseException() {
	}

	public DataBaseException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return null;
	}
}
