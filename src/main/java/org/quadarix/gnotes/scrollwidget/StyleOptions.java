/*
 * Fixed display-style choices for the picker: value 0 is the abstract style and 1 is title only.
 * This matches how the config fragment and the remote views factory read the font size field.
 */
package org.quadarix.gnotes.scrollwidget;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.scrollwidget.picker.ConfigProvider;

final class StyleOptions implements ConfigProvider {
    final ScrollWidgetConfigFragment fragment;

    StyleOptions(ScrollWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public Object[] getValues() {
		return new Integer[] { 0, 1 };
	}

	@Override
	public String getLabel() {
		return fragment.getString(R.string.widget_label_style);
	}

	@Override
	public String[] getEntries() {
		return new String[] { fragment.getString(R.string.show_abstract),
				fragment.getString(R.string.show_title_only) };
	}
}
