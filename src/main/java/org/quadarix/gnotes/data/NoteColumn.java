/*
 * Defines the note table's columns and SQL types. Untyped constants such as content, location,
 * etag and alarm default to TEXT.
 */
package org.quadarix.gnotes.data;

public enum NoteColumn implements Column {
	/**
	 * The integer autoincrement key is reminder_Id, while _id is a required TEXT value, not the
	 * row key.
	 */
	reminder_Id("INTEGER primary key autoincrement"),
	_id("TEXT NOT NULL"),
	user_id("INTEGER NOT NULL DEFAULT 0"),
	sId,
	folder_id("INTEGER"),
	kind("VARCHAR"),
	content,
	location,
	is_attach("INTEGER"),
	reminder_time("INTEGER NOT NULL DEFAULT 0"),
	repeat_flag("INTEGER NOT NULL DEFAULT 0"),
	created_time("INTEGER"),
	modified_time("INTEGER"),
	_deleted("INTEGER NOT NULL DEFAULT 0"),
	_status("INTEGER NOT NULL DEFAULT 0"),
	etag,
	role("VARCHAR"),
	shared_count("INTEGER NOT NULL DEFAULT 0"),
	alarm,
	recurrence,
	content_old;

	private String columnType;

	private NoteColumn() {
		this("TEXT");
	}

	private NoteColumn(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * Yields for example note.folder_id where a table prefix is needed.
	 */
	public String getQualifiedName() {
		return "note." + name();
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
