package org.quadarix.gnotes.framework.model.detail;

/**
 * Outcome flags of a save; they can only be set, never cleared.
 */
public final class ActionResult {
	private boolean saved = false;
	private boolean deleted = false;
	private boolean updated = false;

	public boolean isSaved() {
		return this.saved;
	}

	public void markSaved() {
		this.saved = true;
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void markDeleted() {
		this.deleted = true;
	}

	public void markUpdated() {
		this.updated = true;
	}

	/**
	 * True when any of the three flags has been set, including updated, which has no getter of its
	 * own.
	 */
	public boolean hasAnyFlag() {
		return saved || deleted || updated;
	}
}
