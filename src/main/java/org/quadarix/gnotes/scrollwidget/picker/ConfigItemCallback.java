/*
 * Copies a choice made in the single-choice dialog back into its ConfigItemView: the picked value
 * and the summary text it shows.
 */
package org.quadarix.gnotes.scrollwidget.picker;

import org.quadarix.gnotes.dialog.SingleChoiceListener;

final class ConfigItemCallback implements SingleChoiceListener {

	final ConfigItemView owner;

	ConfigItemCallback(ConfigItemView owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(Object value, String summary) {
		owner.value = value;
		owner.summary.setText(summary);
	}

}
