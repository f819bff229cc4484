/*
 * Lists the lock table's columns with their SQL types. There is no default constructor, so every
 * constant passes its type.
 */
package org.quadarix.gnotes.data;

public enum LockColumn implements Column {

	_id("INTEGER primary key autoincrement"),
	lockType("INTEGER NOT NULL DEFAULT 1"),
	modifyTime("INTEGER"), createdTime("INTEGER"),
	_deleted("INTEGER NOT NULL DEFAULT 0");

	private String columnType;

	private LockColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
