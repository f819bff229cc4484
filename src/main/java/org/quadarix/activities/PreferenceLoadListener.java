/*
 * Callback that receives a SharedPreferences object from which to read settings.
 */
package org.quadarix.activities;

import android.content.SharedPreferences;

public interface PreferenceLoadListener {
    void loadPreferences(SharedPreferences prefs);
}
