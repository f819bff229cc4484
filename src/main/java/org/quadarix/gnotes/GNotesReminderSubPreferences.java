/*
 * Shows the reminder settings screen. It keeps the reminder sound's summary set to the title of
 * the chosen ringtone, refreshing it through a shared-preference listener. The
 * prefkey_calendar_fow entry shows, as its summary, the label that matches the stored value, and
 * it opens a chooser through CalendarFowClickListener with the parallel label and value arrays.
 */
package org.quadarix.gnotes;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;

import org.quadarix.activities.CommonPreferenceActivity;
import org.quadarix.gnotes.preference.PreferenceStore;

public class GNotesReminderSubPreferences extends CommonPreferenceActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    addPreferencesFromResource(R.xml.reminder_sub_preferences);
    setTitle(getString(R.string.reminder));

    final SharedPreferences sp = PreferenceManager
        .getDefaultSharedPreferences(this);
    // Registered so the sound summary follows changes made while this screen is open.
    sp.registerOnSharedPreferenceChangeListener(this);
    updateSoundSummary(sp);

    final String[] cfowLabs = getResources().getStringArray(
        R.array.calendar_fow_lab);
    final String[] cfowValues = getResources().getStringArray(
        R.array.calendar_fow_values);
    PreferenceScreen cfow = (PreferenceScreen) findPreference("prefkey_calendar_fow");
    cfow.setOnPreferenceClickListener(new CalendarFowClickListener(this, cfowLabs,
        cfowValues, cfow));
    // The summary starts from the value stored in PreferenceStore.
    setSummaryForValue(cfow, PreferenceStore.getInstance().getCalendarFow(),
        cfowValues, cfowLabs);
    preferenceBar.setTitleText(getString(R.string.reminder));
  }

  /**
   * Scans the parallel arrays and uses labels[i] for the index whose values[i] equals value. For
   * example, with values {"1","2"}, labels {"Sun","Mon"} and value "2", the summary becomes "Mon".
   * With no match the summary stays unchanged. labels must be at least as long as values.
   */
  static void setSummaryForValue(Preference preference, Object value,
      String[] values, String[] labels) {
    for (int i = 0; i < values.length; i++) {
      if (values[i].equals(value)) {
        preference.setSummary("" + labels[i]);
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
      String key) {
    // Only the sound key changes the summary. Other keys are ignored here.
    if (key.equals("prefkey_remind_sound")) {
      updateSoundSummary(sharedPreferences);
    }
  }

  @SuppressWarnings("deprecation")
  private void updateSoundSummary(SharedPreferences sharedPreferences) {

    Uri defaultUri = Settings.System.DEFAULT_NOTIFICATION_URI;
    String soundUriStr = sharedPreferences.getString(
        "prefkey_remind_sound", defaultUri.toString());

    Uri soundUri = Uri.parse(soundUriStr);
    String title = "";
    // An empty stored URI stands for the silent choice and shows the silent label.
    if (soundUri.toString().equals("")) {
      title = getString(R.string.remind_sound_silent);
    }
    else {

      Ringtone ringtone = RingtoneManager.getRingtone(getApplicationContext(),
          soundUri);
      // When no ringtone can be resolved for the URI, the summary is set to an empty title.
      if (ringtone != null) {
        title = ringtone.getTitle(getApplicationContext());
      }
    }

    Preference pref = findPreference("prefkey_remind_sound");
    pref.setSummary(title);
  }
}
