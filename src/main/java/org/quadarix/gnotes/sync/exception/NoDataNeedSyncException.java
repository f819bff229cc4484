/*
 * Sync exception that reports no error code because getErrorCode returns null; constructors
 * forward an optional message upward.
 */
package org.quadarix.gnotes.sync.exception;

public class NoDataNeedSyncException extends GNotesSyncException {

	private static final long serialVersionUID = 453482562060669187L;

	public NoDataNeedSyncException() {
	}

	public NoDataNeedSyncException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return null;
	}
}
