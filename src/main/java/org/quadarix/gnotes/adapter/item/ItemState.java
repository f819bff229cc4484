/*
 * Mutable per-item display state: the folder view mode, a time value, a title and a pinned flag.
 * The mode defaults to FolderViewType.NORMAL and pinned to false, while time and title stay 0 and
 * null until set.
 */
package org.quadarix.gnotes.adapter.item;

import org.quadarix.gnotes.adapter.FolderViewType;

public final class ItemState {

	private FolderViewType mode = FolderViewType.NORMAL;

	private long time;

    private String title;

	private boolean pinned = false;

	public final FolderViewType getMode() {
		return mode;
	}

	public final void setMode(FolderViewType mode) {
		this.mode = mode;
	}

	public final long getTime() {
		return time;
	}

	public final void setTime(long time) {
		this.time = time;
	}

	public final String getTitle() {
		return title;
	}

	public final void setTitle(String title) {
		this.title = title;
	}

	public final boolean isPinned() {
		return pinned;
	}

	public final void setPinned(boolean pinned) {
		this.pinned = pinned;
	}

}
