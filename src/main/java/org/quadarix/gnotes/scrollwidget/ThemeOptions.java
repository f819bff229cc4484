/*
 * Theme picker choices: values 0 and 1, paired by index with widget_theme_label. The config
 * fragment stores the chosen value in the style's sort order field.
 */
package org.quadarix.gnotes.scrollwidget;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.scrollwidget.picker.ConfigProvider;

final class ThemeOptions implements ConfigProvider {
    final ScrollWidgetConfigFragment fragment;

    ThemeOptions(ScrollWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public Object[] getValues() {
		return new Integer[] {
				0,
				1
		};
	}

	@Override
	public String getLabel() {
		return  fragment.getString(R.string.pref_title_theme);
	}

	@Override
	public String[] getEntries() {
		return fragment.getResources().getStringArray(R.array.widget_theme_label);
	}
}
