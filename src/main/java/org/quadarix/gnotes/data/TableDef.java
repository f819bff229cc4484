/*
 * Describes one SQLite table as a name plus an ordered array of Column constants. It turns that
 * into DDL (create, ensure, drop, index) and into insert, update, query and delete calls on a
 * GNotesDatabaseHelper's writable database. When modified and created columns are supplied,
 * inserts fill both with the current time if they are absent, and updates overwrite the modified
 * one. updateRowsRaw skips that stamping. Queries that take no column list select every defined
 * column; those names are computed once and cached.
 */
package org.quadarix.gnotes.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

public final class TableDef {
	/**
	 * Optional timestamp columns. The two-argument constructor leaves them null, which turns off
	 * all automatic stamping.
	 */
	private final Column modifiedColumn;
	private final Column createdColumn;
	private final Column[] columns;
	/**
	 * Lazily filled cache of column names in declaration order. It stays null until the first
	 * query that needs it.
	 */
	public String[] columnNames = null;
	private final String tableName;

	public TableDef(final String tableName, final Column[] columns,
					final Column modifiedColumn, final Column createdColumn) {
		this.tableName = tableName;
		this.columns = columns;
		this.modifiedColumn = modifiedColumn;
		this.createdColumn = createdColumn;
	}

	public TableDef(final String tableName, final Column[] columns) {
		this.tableName = tableName;
		this.columns = columns;
		this.modifiedColumn = null;
		this.createdColumn = null;
	}

	public final String getTableName() {
		return tableName;
	}

	/**
	 * Builds the array on first call. For example, NoteTagColumn.values() gives _id, user_id,
	 * note_id, tag_id, tag_sid, _deleted, _status.
	 */
	private String[] getColumnNames() {
		if (columnNames == null) {
			String[] names = new String[columns.length];
			for (int i = 0; i < columns.length; i++) {
				names[i] = columns[i].name();
			}
			this.columnNames = names;
		}
		return this.columnNames;
	}


	public final void dropTable(android.database.sqlite.SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS " + tableName + ";");
	}

	/**
	 * Emits one statement such as CREATE TABLE t (_id INTEGER primary key autoincrement,user_id
	 * INTEGER,...). Unlike ensureTable it fails if the table already exists, so it suits a fresh
	 * database or one after dropTable.
	 */
	public final void createTable(
			android.database.sqlite.SQLiteDatabase database) {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE " + tableName + " (");

		boolean firstFlag = true;
		for (Column column : columns) {
			// The comma goes before every column except the first, so the list never ends with a
			// comma.
			if (!firstFlag) {
				sql.append(",");
			}
			sql.append(column.name()).append(" ").append(column.getColumnType());
			firstFlag = false;
		}
		sql.append(")");
		database.execSQL(sql.toString());
	}

	/**
	 * Like createTable, but leaves an existing table as it is.
	 */
	public final void ensureTable(SQLiteDatabase database) {
		// An existing table keeps its old columns. Columns added to the enum later are not added
		// here; in SQLite that takes ALTER TABLE ... ADD.
		StringBuilder sql = new StringBuilder();
		sql.append("CREATE TABLE IF NOT EXISTS ").append(tableName).append(" (");
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) {
				sql.append(",");
			}
			sql.append(columns[i].name()).append(" ").append(columns[i].getColumnType());
		}
		sql.append(")");
		database.execSQL(sql.toString());
	}

	/**
	 * Indexes each required (NOT NULL) column that is not the primary key, as tableName_column;
	 * existing indexes are kept.
	 */
	public final void ensureIndexes(SQLiteDatabase database) {
		for (Column column : columns) {
			// The type text is compared in upper case. For a table named folder, _order ("INTEGER
			// NOT NULL DEFAULT -1") gets index folder__order. _id and plain TEXT columns get no
			// index.
			String type = column.getColumnType().toUpperCase();
			if (type.contains("NOT NULL") && !type.contains("PRIMARY KEY")) {
				database.execSQL("CREATE INDEX IF NOT EXISTS " + tableName + "_" + column.name()
						+ " ON " + tableName + " (" + column.name() + ")");
			}
		}
	}

	public final long insertRow(android.content.ContentValues values,
                                GNotesDatabaseHelper database) {
		// Timestamps the caller supplied are kept and only missing ones are filled. The caller's
		// ContentValues is changed in place, and the two clock reads can differ by a millisecond.
		if (modifiedColumn != null) {
			if (values.get(modifiedColumn.name()) == null) {
				values.put(modifiedColumn.name(), System.currentTimeMillis());
			}
		}
		if (createdColumn != null) {
			if (values.get(createdColumn.name()) == null) {
				values.put(createdColumn.name(), System.currentTimeMillis());
			}
		}

		// Returns the new row id, or -1 if SQLite rejected the insert, as SQLiteDatabase.insert
		// does.
		return database.getWritableDatabase().insert(tableName, null, values);
	}

	/**
	 * Stamps modifiedColumn with the current time on every update; the creation time stays.
	 */
	public final int updateRows(android.content.ContentValues values,
								String expr, String[] args, GNotesDatabaseHelper database) {
		// Replaces any modified time the caller put in values, changing the passed ContentValues
		// in place.
		if (modifiedColumn != null) {
			values.put(modifiedColumn.name(), System.currentTimeMillis());
		}

		// Returns the count of rows matched by expr. A null expr updates every row in the table.
		return database.getWritableDatabase().update(tableName, values, expr,
				args);
	}

	/**
	 * The same update, but modifiedColumn is left as the caller set it. updateStatus goes through
	 * here.
	 */
	public final int updateRowsRaw(android.content.ContentValues values,
								   String expr, String[] args, GNotesDatabaseHelper database) {
		return database.getWritableDatabase().update(tableName, values, expr,
				args);
	}

	public final Cursor queryOrdered(String whereClause, String[] args,
                                     String orderby, GNotesDatabaseHelper database) {

		// A null orderby leaves the row order to SQLite.
		return database.getWritableDatabase().query(tableName, getColumnNames(), whereClause, args, null, null,
				(orderby == null) ? null : orderby);
	}


	public final Cursor queryWithSelection(String whereClause, String[] args, GNotesDatabaseHelper database) {
		return database.getWritableDatabase().query(tableName,
				getColumnNames(), whereClause, args, null, null,
				null);
	}

	/**
	 * Selects only the given names. A null array selects every column the table has, not only the
	 * defined ones.
	 */
	public final Cursor queryColumns(String[] columnNames, String selection, String[] selectionArgs,
                                     GNotesDatabaseHelper database) {
		return database.getWritableDatabase().query(tableName, columnNames, selection, selectionArgs,
				null, null, null);
	}

	/**
	 * value is bound as a parameter, so quotes in it are harmless. execSQL returns no count of
	 * deleted rows.
	 */
	public final void deleteByColumn(Column column, String value, GNotesDatabaseHelper database) {
		String sql = "DELETE from " + tableName + " where " +
				column.name() + " = ?";

		database.getWritableDatabase().execSQL(sql, new Object[]{value});
	}

	public final int deleteRows(String whereClause, String[] whereArgs, GNotesDatabaseHelper database) {
		return database.getWritableDatabase().delete(tableName, whereClause, whereArgs);
	}

	/**
	 * value1 is bound as a parameter, while value2 is written into the SQL as a quoted literal,
	 * giving for example a = ? and b = '5'. SQLite's INTEGER affinity still lets '5' match 5.
	 */
	public final void deleteByColumns(Column column1, String value1, Column column2, long value2,
                                      GNotesDatabaseHelper database) {

		StringBuffer sql = new StringBuffer();
		sql.append("DELETE from ").append(tableName).append(
				" where ");
		sql.append(column1.name()).append(" = ? and ");
		sql.append(column2.name()).append(" = '").append(value2).append("'");

		database.getWritableDatabase().execSQL(sql.toString(), new Object[]{value1});
	}

	/**
	 * Example: _deleted 1, _status 0, sid null is removed; _deleted 1, _status 1, sid 'x' stays;
	 * any row with _deleted 0 stays. The Column arguments supply only names, so any table with
	 * such columns fits.
	 */
	public final void deleteWithCondition(Column _status, Column _deleted, Column sid,
                                          GNotesDatabaseHelper database) {
		// delete rows marked deleted whose status is 2 or whose sid is null
		String sql = "DELETE from " + tableName + " where (" +
				_status.name() + " = '2'" + " or " + sid.name() + " is null ) and " +
				_deleted.name() + " <> '0'";
		database.getWritableDatabase().execSQL(sql);
	}

	/**
	 * Skips an empty sid and the text "null" in any case, so no row lacking a sid is touched. The
	 * update bypasses modified-time stamping.
	 */
	public final void updateStatus(String sid, int _status, GNotesDatabaseHelper database) {
		if (!TextUtils.isEmpty(sid) &&
				!"null".equalsIgnoreCase(sid)) {
			ContentValues values = new ContentValues();
			values.put("_status", _status);
			updateRowsRaw(values, " sid=? ", new String[]{sid}, database);
		}
	}
}
