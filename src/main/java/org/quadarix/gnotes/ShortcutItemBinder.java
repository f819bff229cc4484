/*
 * Fills one row of the shortcuts list from a BtnActionObj, setting the row's icon and name from
 * resource ids held by that object.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;
import org.quadarix.widget.IconTextView;
import org.quadarix.widget.folder.BtnActionObj;

final class ShortcutItemBinder implements
		OptionBinder {
	ShortcutItemBinder(GNotesShortcutsActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void bindView(int position, Object obj, View view) {
		BtnActionObj btnActionObj = (BtnActionObj) obj;
		IconTextView iconTextView = (IconTextView) view
				.findViewById(R.id.icon_left);
		TextView textView = (TextView) view.findViewById(R.id.text_name);
		// 8 is View.GONE, so the right-hand part of the row is hidden and takes no space.
		view.findViewById(R.id.right_layout).setVisibility(8);
		iconTextView.setText(btnActionObj.sourcesIconId);
		textView.setText(btnActionObj.textId);
	}

	final GNotesShortcutsActivity owner;
}
