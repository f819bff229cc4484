/*
 * Single-method callback that builds a T from the database helper it receives.
 */
package org.quadarix.gnotes.data;

public interface RowMapper<T> {
	T map(GNotesDatabaseHelper database);
}
