/*
 * Stores the size chosen in the email image-size dialog as given. It runs no feature check and
 * does not compare the choice with the old value.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.preference.PreferenceStore;

final class SyncEmailImageSizeCallback implements
		SingleChoiceListener {
	SyncEmailImageSizeCallback(SyncEmailImageSizeClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onSelected(Object value, String text) {
		String newSize = (String) value;
		PreferenceStore.getInstance().setImageSize(newSize);
	}

	final SyncEmailImageSizeClickListener owner;
}
