/*
 * Defines the profile table's columns. The defaults for pro_type and need_subscribe are built from
 * enum ordinals when the class loads, so their SQL text depends on those enums' declaration order.
 */
package org.quadarix.gnotes.data;

import org.quadarix.gnotes.constants.BooleanType;
import org.quadarix.gnotes.constants.ProType;

public enum ProfileColumn implements Column {

	/**
	 * For example, if ProType.FREE is declared first, pro_type becomes "INTEGER NOT NULL DEFAULT
	 * 0".
	 */
	_id("INTEGER primary key autoincrement"), user_id("INTEGER"), user_code, pro_type("INTEGER NOT NULL DEFAULT "
		+ ProType.FREE.ordinal()), pro_end_time("INTEGER"), subscribe_type, need_subscribe(
		"INTEGER NOT NULL DEFAULT " + BooleanType.TRUE.ordinal()), subscribe_Freq, avatar;

	private String columnType;

	private ProfileColumn() {
		this("TEXT");
	}

	private ProfileColumn(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}
}
