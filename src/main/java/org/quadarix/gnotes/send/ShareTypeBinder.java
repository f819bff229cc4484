/*
 * Fills each share row with an icon and a label taken from SendDialogFragment's arrays by row
 * position. The item object is ignored, so the list must not exceed the arrays' four entries.
 */
package org.quadarix.gnotes.send;

import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

final class ShareTypeBinder implements OptionBinder {
	final SendDialogFragment fragment;

	ShareTypeBinder(SendDialogFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void bindView(int position, Object item, View view) {
		IconTextView icon = (IconTextView) view.findViewById(R.id.icon);
		icon.setText(SendDialogFragment.iconIds[position]);
		TextView label = (TextView) view.findViewById(R.id.text);
		label.setText(SendDialogFragment.labelIds[position]);
	}
}
