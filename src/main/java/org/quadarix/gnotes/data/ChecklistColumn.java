/*
 * Defines the checklist table's columns and SQL types. Constants without an argument, such as sid,
 * etag and title_old, become TEXT via the no-argument constructor.
 */
package org.quadarix.gnotes.data;

public enum ChecklistColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	note_id("TEXT"),
	user_id("INTEGER NOT NULL DEFAULT 0"),
    title("TEXT"),
    checked("INTEGER"),
	/**
	 * Rows inserted without a sort_order get -1 rather than 0.
	 */
	sort_order("INTEGER NOT NULL DEFAULT -1"),
	created_time("INTEGER"),
	modified_time("INTEGER"),
	_deleted("INTEGER NOT NULL DEFAULT 0"),
	_status("INTEGER NOT NULL DEFAULT 0"),
	sid,
	etag,
	title_old;

	private String columnType;

	private ChecklistColumn() {
		this("TEXT");
	}

	private ChecklistColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
