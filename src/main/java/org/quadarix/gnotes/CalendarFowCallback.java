/*
 * Receives the choice from the dialog opened by CalendarFowClickListener and stores the chosen
 * value. It then refreshes the screen's summary, using the listener's entries and entryValues to
 * map the value back to its label.
 */
package org.quadarix.gnotes;

import org.quadarix.gnotes.dialog.SingleChoiceListener;
import org.quadarix.gnotes.preference.PreferenceStore;

final class CalendarFowCallback implements SingleChoiceListener {
	CalendarFowCallback(CalendarFowClickListener owner) {
		this.owner = owner;
	}

	@Override
	public final void onSelected(Object value, String text) {
		String s = (String) value;
		PreferenceStore.getInstance().setCalendarFow(s);
		GNotesReminderSubPreferences.setSummaryForValue(owner.screen, s, owner.entryValues, owner.entries);
	}

	final CalendarFowClickListener owner;
}
