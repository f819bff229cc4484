/*
 * Defines the folder table's columns and SQL types. Constants with no type, such as sId, name and
 * etag, default to TEXT.
 */
package org.quadarix.gnotes.data;

public enum FolderColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	user_id("INTEGER NOT NULL DEFAULT 0"),
	sId, name, color("INTEGER"),
	default_folder("INTEGER NOT NULL DEFAULT 0"),
	is_lock("INTEGER NOT NULL DEFAULT 1"),
	display_mode("INTEGER"),
	_order("INTEGER NOT NULL DEFAULT -1"),
	modified_time("INTEGER"),
	created_time("INTEGER"),
	_status("INTEGER  NOT NULL DEFAULT 0"),
	_deleted("INTEGER NOT NULL DEFAULT 0"),
	etag,
	sort_type("INTEGER NOT NULL DEFAULT 4");

	private String columnType;
	/**
	 * Migration statement that adds sort_type to an existing folder table with the same type and
	 * default 4 as the constant, so migrated and new tables match. SQLite needs a DEFAULT to add a
	 * NOT NULL column.
	 */
	public static final String ADD_SORT_TYPE_SQL = "alter table folder add "
			+ sort_type.name() + " INTEGER NOT NULL DEFAULT 4";

	private FolderColumn() {
		this("TEXT");
	}

	private FolderColumn(String columnType) {
		this.columnType = columnType;
	}

	/**
	 * Yields for example folder._order.
	 */
	public String getQualifiedName() {
		return "folder." + name();
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
