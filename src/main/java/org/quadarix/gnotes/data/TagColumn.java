/*
 * Column definitions for the tag table with SQL types. sid, name and etag default to TEXT.
 */
package org.quadarix.gnotes.data;

public enum TagColumn implements Column {
	_id("INTEGER primary key autoincrement"), user_id("INTEGER"), sid, name, etag, _deleted(
		"INTEGER NOT NULL DEFAULT 0"), _status("INTEGER NOT NULL DEFAULT 0");

	private String columnType;

	private TagColumn() {
		this("TEXT");
	}

	private TagColumn(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * Yields for example Tags.name.
	 */
	public String getQualifiedName() {
		return "Tags." + name();
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
