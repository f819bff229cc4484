/*
 * Lists the reminder table's columns with their SQL types. reminderId is an INTEGER primary key
 * without autoincrement, and each constant supplies its own type.
 */
package org.quadarix.gnotes.data;

public enum ReminderColumn implements Column {
	reminderId("INTEGER primary key"),
	reminderTime("INGEGER"),
	has_remindered("INTEGER NOT NULL DEFAULT 0"),
	created_time("INTEGER"),
	lastModifyDate("INTEGER");

	private ReminderColumn(String type) {
		this.columnType = type;
	}

	private String columnType;

	@Override
	public String getColumnType() {
		return columnType;
	}
}
