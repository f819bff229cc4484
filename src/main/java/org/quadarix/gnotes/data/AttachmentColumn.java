/*
 * Lists the attachment table's columns, each paired with the SQL type that follows its name in
 * table creation. Constants given no type become TEXT through the no-argument constructor.
 */
package org.quadarix.gnotes.data;

public enum AttachmentColumn implements Column {
	_id("INTEGER primary key autoincrement"), note_id, sId, description, local_path, file_type(
		"VARCHAR"), file_name, size("INTEGER DEFAULT 0"), created_time("INTEGER"), modified_time("INTEGER"), _deleted(
		"INTEGER NOT NULL DEFAULT 0"), _status("INTEGER NOT NULL DEFAULT 0"), spath, etag, user_id(
		"INTEGER NOT NULL DEFAULT 0"), up_down("INTEGER NOT NULL DEFAULT 0");

	private String columnType;

	private AttachmentColumn() {
		this("TEXT");
	}

	private AttachmentColumn(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * Prefixes the table name, so note_id yields attachment.note_id.
	 */
	public String getQualifiedName() {
		return "attachment." + name();
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
