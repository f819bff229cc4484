package org.quadarix.gnotes.framework.model.detail;

/**
 * Outcome flags of a save; they can only be set, never cleared.
 */
public final class ActionResult {
	private boolean saved = false;
	private boolean updated = false;
	private boolean deleted = false;

	public boolean isSaved() {
		return this.saved;
	}

	public void markSaved() {
		this.saved = true;
	}

	public boolean isUpdated() {
		return this.updated;
	}

	public void markUpdated() {
		this.updated = true;
	}

	public void markDeleted() {
		this.deleted = true;
	}

	/**
	 * True when any of the three flags has been set, including deleted, which has no getter of its
	 * own.
	 */
	public boolean hasAnyFlag() {
		return saved || updated || deleted;
	}
}
