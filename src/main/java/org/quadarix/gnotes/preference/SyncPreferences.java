/*
 * Eager singleton that forwards both sync checks to PreferenceStore. It reads fresh values at each
 * call, so PreferenceStore.init must have run first.
 */
package org.quadarix.gnotes.preference;

/**
 * The sync settings the sync service checks; they are kept by PreferenceStore.
 */
public final class SyncPreferences {

    private static final SyncPreferences INSTANCE = new SyncPreferences();

    private SyncPreferences() {
    }

    public static SyncPreferences getInstance() {
        return INSTANCE;
    }

    public boolean isWifiOnly() {
        return PreferenceStore.getInstance().isWifiOnly();
    }

    public boolean isSyncManually() {
        return PreferenceStore.getInstance().isSyncManually();
    }
}
