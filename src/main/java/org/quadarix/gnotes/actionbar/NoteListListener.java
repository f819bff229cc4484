/*
 * Receives the note list toolbar's navigation, menu, sync, sync-error and search clicks.
 */
package org.quadarix.gnotes.actionbar;

import android.view.MenuItem;

public interface NoteListListener {
    void onNavigationClick();

    boolean onMenuItemSelected(MenuItem item);

    void onSyncErrorClick();

    void onSearchClick();

    void onSyncClick();
}
