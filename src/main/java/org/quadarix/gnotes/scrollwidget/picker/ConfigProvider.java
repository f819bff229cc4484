/*
 * Supplies a picker's title, its displayed entry labels and the matching values.
 */
package org.quadarix.gnotes.scrollwidget.picker;

public interface ConfigProvider<T> {
	String getLabel();

	String[] getEntries();

	T[] getValues();
}
