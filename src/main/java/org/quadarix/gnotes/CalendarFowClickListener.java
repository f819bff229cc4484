/*
 * Opens a single-choice dialog for the calendar preference on the reminder settings screen, with
 * the stored value preselected. The chosen value comes back through CalendarFowCallback, which
 * reads this listener's fields.
 */
package org.quadarix.gnotes;

import android.preference.Preference;
import android.preference.PreferenceScreen;

import org.quadarix.gnotes.dialog.SingleChoiceDialog;
import org.quadarix.gnotes.preference.PreferenceStore;

final class CalendarFowClickListener implements Preference.OnPreferenceClickListener {
	/**
	 * entries holds the labels and entryValues the stored values, paired by index. screen is not
	 * used here; it is kept so the callback can update its summary.
	 */
	CalendarFowClickListener(GNotesReminderSubPreferences owner, String entries[], String entryValues[], PreferenceScreen screen) {
		this.owner = owner;
		this.entries = entries;
		this.entryValues = entryValues;
		this.screen = screen;
	}

	@Override
	public final boolean onPreferenceClick(Preference preference) {
		SingleChoiceDialog dialog = new SingleChoiceDialog();
		dialog.setTitle(owner.getString(R.string.preferences_calendar_fow));
		dialog.setSelectedValue(PreferenceStore.getInstance().getCalendarFow());
		dialog.setOptions(entries, entryValues);
		dialog.setListener(new CalendarFowCallback(this));
		dialog.show(owner.getFragmentManager(), "calendarFowPreference");
		return true;
	}

	final String entries[];
	final String entryValues[];
	final GNotesReminderSubPreferences owner;
	final PreferenceScreen screen;
}
