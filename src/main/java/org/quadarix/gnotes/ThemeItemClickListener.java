/*
 * Handles a tap on the theme list. It looks up the ThemeItem by position in the activity's themes
 * list, writes the item's name and package into the default shared preferences, then asks the
 * activity to apply the theme.
 */
package org.quadarix.gnotes;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

/**
 * Chooses the tapped theme: its name and package are saved, and the screen takes the theme's
 * drawables at once.
 */
final class ThemeItemClickListener implements AdapterView.OnItemClickListener {

    final GNotesThemeSelectActivity activity;

    ThemeItemClickListener(GNotesThemeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the activity's themes list directly, so the adapter must show that
        // list in the same order.
        ThemeItem item = activity.themes.get(position);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        ed.putString("prefkey_theme", item.text);
        ed.putString("CurrentContext", item.packageName);
        // commit writes synchronously, so the values are already stored when applyTheme runs
        // below.
        ed.commit();
        activity.applyTheme();
    }
}
