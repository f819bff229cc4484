/*
 * Each public append method turns its values into one comma-separated list (quote for strings,
 * join for longs, an inline loop for ints). It then hands that list to append, which adds the
 * joining " and " when needed, then the column, the operator and the parentheses. Calls can be
 * chained on one StringBuilder to build a selection condition by condition. getOrderByClause
 * stands apart: it maps a sort number to an ORDER BY term built from qualified column names.
 */
package org.quadarix.gnotes.util;

import java.util.Arrays;
import java.util.Collection;

import org.quadarix.gnotes.data.NoteColumn;

/**
 * Appends IN / NOT IN conditions to a where clause. A clause that already holds a condition gets
 * " and " first. The values are written into the SQL (strings quoted, quotes doubled), so the
 * caller's selection arguments cover only its own placeholders. An empty list gives "in ()",
 * which matches nothing (and "not in ()" everything).
 */
public final class SqlClauseBuilder {

    private SqlClauseBuilder() {
    }

    public static void appendInStrings(StringBuilder where, String column, Collection<String> values) {
        // Example: a builder holding "deleted=0", given folder and [a, O'Brien], becomes deleted=0
        // and folder in ('a','O''Brien').
        append(where, column, " in ", quote(values));
    }

    public static void appendNotInStrings(StringBuilder where, String column, Collection<String> values) {
        append(where, column, " not in ", quote(values));
    }

    public static void appendInStringArray(StringBuilder where, String column, String[] values) {
        // Arrays.asList wraps the array, so its strings get the same quoting as a collection.
        appendInStrings(where, column, Arrays.asList(values));
    }

    public static void appendInLongs(StringBuilder where, String column, Collection<Long> values) {
        append(where, column, " in ", join(values));
    }

    public static void appendNotInLongs(StringBuilder where, String column, Collection<Long> values) {
        append(where, column, " not in ", join(values));
    }

    /**
     * ints need no quoting: [1, 2, 3] becomes in (1,2,3).
     */
    public static void appendInInts(StringBuilder where, String column, int[] values) {
        StringBuilder list = new StringBuilder();
        for (int value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            list.append(value);
        }
        append(where, column, " in ", list.toString());
    }

    /**
     * The note list's sort types, the same numbering the widget uses: 1/2 created time ascending /
     * descending, 3/4 modified time, 5/6 content. Any other value sorts by modified time, newest
     * first.
     */
    public static String getOrderByClause(int sortType) {
        // Example: 2 gives the created_time column's qualified name followed by " desc"; 0 or 7
        // fall to the default.
        switch (sortType) {
            case 1:
                return NoteColumn.created_time.getQualifiedName() + " asc";
            case 2:
                return NoteColumn.created_time.getQualifiedName() + " desc";
            case 3:
                return NoteColumn.modified_time.getQualifiedName() + " asc";
            case 5:
                return NoteColumn.content.getQualifiedName() + " asc";
            case 6:
                return NoteColumn.content.getQualifiedName() + " desc";
            // case 4 shares the default, so an explicit newest-first request and an unknown value
            // give the same order.
            case 4:
            default:
                return NoteColumn.modified_time.getQualifiedName() + " desc";
        }
    }

    private static void append(StringBuilder where, String column, String operator, String list) {
        // Only emptiness is tested: an empty builder gets no leading " and ", so the first
        // condition stands alone.
        if (where.length() > 0) {
            where.append(" and ");
        }
        where.append(column).append(operator).append('(').append(list).append(')');
    }

    private static String quote(Collection<String> values) {
        StringBuilder list = new StringBuilder();
        for (String value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            // Doubling a single quote is SQL's own escape inside a string literal; a null element
            // is written as the empty string ''.
            list.append('\'').append(value == null ? "" : value.replace("'", "''")).append('\'');
        }
        return list.toString();
    }

    private static String join(Collection<Long> values) {
        StringBuilder list = new StringBuilder();
        for (Long value : values) {
            if (list.length() > 0) {
                list.append(',');
            }
            // Numbers are written bare, without quotes, so they compare as integers.
            list.append(value.longValue());
        }
        return list.toString();
    }
}
