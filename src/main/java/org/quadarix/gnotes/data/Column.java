package org.quadarix.gnotes.data;

/**
 * A table column as used by TableDef to build SQL.
 */
public interface Column {
	/**
	 * Name of the column.
	 */
	String name();

	/**
	 * Type of the column
	 */
	String getColumnType();
}
