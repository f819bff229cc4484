/*
 * Sync exception whose getErrorCode always returns exceed_sync_limit; constructors only forward an
 * optional message to the superclass.
 */
package org.quadarix.gnotes.sync.exception;

public class SyncLimitedException extends GNotesSyncException {

	private static final long serialVersionUID = 1L;

	public SyncLimitedException() {
	}

	public SyncLimitedException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "exceed_sync_limit";
	}

}
