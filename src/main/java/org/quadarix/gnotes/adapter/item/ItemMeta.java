/*
 * Mutable holder for a list item's view type, label and serial number; the view type starts at 2
 * until setViewType changes it.
 */
package org.quadarix.gnotes.adapter.item;

public final class ItemMeta {

	private int viewType = 2;

	private String label;

	private long serial;

	public final int getViewType() {
		return viewType;
	}

	public final void setViewType(int viewType) {
		this.viewType = viewType;
	}

	public final String getLabel() {
		return label;
	}

	public final void setLabel(String label) {
		this.label = label;
	}

	public final long getSerial() {
		return serial;
	}

	public final void setSerial(long serial) {
		this.serial = serial;
	}

}
