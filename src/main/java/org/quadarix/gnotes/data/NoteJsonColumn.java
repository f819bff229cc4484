/*
 * Columns of a table holding a required note_sid with JSON text. user_id and json take the default
 * TEXT type.
 */
package org.quadarix.gnotes.data;

public enum NoteJsonColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	user_id,
	note_sid("TEXT NOT NULL"),
	json;

	private String columnType;

	private NoteJsonColumn() {
		this("TEXT");
	}

	private NoteJsonColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
