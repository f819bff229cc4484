/*
 * Columns of a table whose rows hold note_id, tag_id and tag_sid, with deleted and status flags.
 * tag_sid defaults to TEXT.
 */
package org.quadarix.gnotes.data;

public enum NoteTagColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	user_id("INTEGER"),
	note_id("TEXT"),
	tag_id("INTEGER"),
	tag_sid,
	_deleted("INTEGER NOT NULL DEFAULT 0"),
	_status("INTEGER NOT NULL DEFAULT 0");
	private String columnType;

	private NoteTagColumn() {
		this("TEXT");
	}

	private NoteTagColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
