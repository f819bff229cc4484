/*
 * Feeds the sort picker from resources: values come from sort_type_value and labels from
 * sort_type_prompt, paired by index.
 */
package org.quadarix.gnotes.scrollwidget;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.scrollwidget.picker.ConfigProvider;

final class SortOptions implements ConfigProvider {

	final ScrollWidgetConfigFragment fragment;

	SortOptions(ScrollWidgetConfigFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public Object[] getValues() {
		// getIntArray gives primitives, but the picker takes Object[], so each value is boxed into
		// an Integer.
		int[] ints = fragment.getResources().getIntArray(R.array.sort_type_value);
		Integer[] integers = new Integer[ints.length];
		for (int i = 0, size = ints.length; i < size; i++) {
			integers[i] = ints[i];
		}
		return integers;
	}

	@Override
	public String getLabel() {
		return fragment.getString(R.string.sort_by);
	}

	@Override
	public String[] getEntries() {
		return fragment.getResources().getStringArray(R.array.sort_type_prompt);
	}
}
