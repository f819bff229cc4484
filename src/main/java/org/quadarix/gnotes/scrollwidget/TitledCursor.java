/*
 * Cursor wrapper that carries a header title alongside the wrapped rows and records the row count
 * at construction. A null cursor gives a count of 0, and the title may be null.
 */
package org.quadarix.gnotes.scrollwidget;

import android.database.Cursor;
import android.database.CursorWrapper;

final class TitledCursor extends CursorWrapper {

	private final String title;

	// Row count of the wrapped cursor.
	private final int rowCount;

	public TitledCursor(Cursor cursor, String title) {
		super(cursor);
		this.title = title;
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
		}
		this.rowCount = count;
	}

	public final String getTitle() {
		return title;
	}
}
