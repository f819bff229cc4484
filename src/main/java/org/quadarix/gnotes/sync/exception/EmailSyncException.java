/*
 * Sync exception with no error code, as getErrorCode returns null; the constructors only pass
 * along an optional message.
 */
package org.quadarix.gnotes.sync.exception;

public class EmailSyncException extends GNotesSyncException {

	private static final long serialVersionUID = 4395834853085395385L;

	public EmailSyncException() {
	}

	public EmailSyncException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return null;
	}
}
