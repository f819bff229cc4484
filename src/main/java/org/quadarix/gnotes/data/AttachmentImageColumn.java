/*
 * Lists the columns of an attachment image table with their SQL types. Only a one-argument
 * constructor exists, so every constant names its type.
 */
package org.quadarix.gnotes.data;

public enum AttachmentImageColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	attachId("INTEGER"),
	imagePath("TEXT"),
	imageSize("INTEGER DEFAULT 0"),
	createdTime("INTEGER"),
	modifyTime("INTEGER"),
	_deleted("INTEGER NOT NULL DEFAULT 0");


	private String columnType;

	private AttachmentImageColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
