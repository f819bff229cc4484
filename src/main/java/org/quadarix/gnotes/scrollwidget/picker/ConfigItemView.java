/*
 * Makes one tappable settings row with a title, a summary and a current value. A tap opens a
 * single-choice dialog filled from the ConfigProvider with the current value preselected.
 * ConfigItemCallback then writes the picked value and summary back into this object.
 */
package org.quadarix.gnotes.scrollwidget.picker;

import android.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.dialog.SingleChoiceDialog;

public final class ConfigItemView<T> implements View.OnClickListener {

	private FragmentManager fragmentManager;

	private TextView title;
	TextView summary;

	T value;

	private ConfigProvider<T> provider;
	private View root;

	/**
	 * The root view must contain views with the ids title and summary, and the row listens for
	 * taps on the root itself.
	 */
	public ConfigItemView(View root, FragmentManager fragmentManager) {
		this.fragmentManager = fragmentManager;
		this.root = root;
		this.title = (TextView) root.findViewById(R.id.title);
		this.summary = (TextView) root.findViewById(R.id.summary);
		this.root.setOnClickListener(this);
	}

	public void setContent(int title, String summary, T value) {
		this.title.setText(title);
		this.summary.setText(summary);
		this.value = value;
	}

	public void setProvider(ConfigProvider<T> provider) {
		this.provider = provider;
	}

	public T getValue() {
		return value;
	}

	@Override
	public void onClick(View view) {
		// Without a provider the tap is ignored, so setProvider must be called before the row does
		// anything.
		if (view.getId() == root.getId() && provider != null) {
			SingleChoiceDialog<T> dialog = new SingleChoiceDialog<T>();
			dialog.setTitle(provider.getLabel());
			dialog.setSelectedValue(value);
			dialog.setOptions(provider.getEntries(), provider.getValues());
			dialog.setListener(new ConfigItemCallback(this));
			dialog.show(fragmentManager, "WidgetConfigItem");
		}
	}

}
