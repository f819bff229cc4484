/*
 * Sync exception whose getErrorCode always returns need_upgrade_client; the constructors only
 * forward an optional message to the superclass.
 */
package org.quadarix.gnotes.sync.exception;

public class ClientNeedUpgradeException extends GNotesSyncException {

	private static final long serialVersionUID = -3049011056766891225L;

	public ClientNeedUpgradeException() {
	}

	public ClientNeedUpgradeException(String message) {
		super(message);
	}

	@Override
	public String getErrorCode() {
		return "need_upgrade_client";
	}
}
