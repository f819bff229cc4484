/*
 * Defines the user table's columns and types. Untyped fields such as userName and access_token
 * default to TEXT; login_type defaults to 3 and activity to 2.
 */
package org.quadarix.gnotes.data;

public enum UserColumn implements Column {
	_id("INTEGER primary key autoincrement"),
	domain, userName, password, access_token, token_secret, oauth_verifier,
	login_type("INTEGER NOT NULL DEFAULT 3"),
	activity("INTEGER NOT NULL DEFAULT 2"),
	modifyTime("INTEGER"), createdTime("INTEGER"),
	_status("INTEGER  NOT NULL DEFAULT 0"),
	_deleted("INTEGER NOT NULL DEFAULT 0"),
	last_sync_time("INTEGER NOT NULL DEFAULT 0"),
	remote_user_id;

	private String columnType;
	/**
	 * Both ALTER statements add a column to an existing User table with the same type as the
	 * matching constant, so migrated and new tables agree. SQLite needs the DEFAULT to add a NOT
	 * NULL column.
	 */
	public static final String ADD_LAST_SYNC_TIME_SQL = "alter table User add "
			+ last_sync_time.name() + " INTEGER NOT NULL DEFAULT 0";
	public static final String ADD_REMOTE_USER_ID_SQL = "alter table User add "
			+ remote_user_id.name() + " TEXT";

	private UserColumn() {
		this("TEXT");
	}

	private UserColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
