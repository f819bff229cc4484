/*
 * Sync exception whose getErrorCode always returns unsupported_file_type; the constructors only
 * forward an optional message to the superclass.
 */
package org.quadarix.gnotes.sync.exception;

public class NotSupportFileTypeException extends GNotesSyncException {

	private static final long serialVersionUID = 1L;

	public NotSupportFileTypeException() {
	}

	public NotSupportFileTypeException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "unsupported_file_type";
	}
}
