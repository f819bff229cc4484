/*
 * Drives the notes list action modes: batch delete, move, share and tag of selected notes, and
 * entering or leaving the list and sort modes. Delete, move and tag read the fragment's selection
 * map, keyed by note id, and show a "no item selected" toast when it is empty. Entering a mode
 * hides the add button, switches the status bar to the inverse dark primary color and sets drawer
 * lock mode 1. Leaving a mode exits select mode, restores the dark primary color, sets lock mode 0
 * and clears the status bar 400 ms later. A sort change is stored on the current list.
 */
package org.quadarix.gnotes;

import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

import org.quadarix.gnotes.actionmode.ActionModeListener;
import org.quadarix.gnotes.adapter.note.NoteItem;
import org.quadarix.gnotes.analytics.GoogleAnalyticsHelper;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.send.SendDialogFragment;
import org.quadarix.gnotes.util.SystemUtils;
import org.quadarix.gnotes.util.ThemeHelper;

final class NotesListBatchListener implements ActionModeListener {

    final NotesListActivity activity;

    NotesListBatchListener(NotesListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDelete() {
        if (activity.noteListFragment != null) {
            // When the note list fragment is absent, delete, move and share do nothing at all, not
            // even the toast.
            Map<String, NoteItem> items =
                    activity.noteListFragment.getSelections();
            if (items.isEmpty()) {
                Toast.makeText(activity,
                        R.string.toast_no_item_selected, Toast.LENGTH_SHORT).show();
            } else {
                activity.deleteItems();
            }
        }
    }

    @Override
    public void onMoveTo() {
        if (activity.noteListFragment != null) {
            Map<String, NoteItem> items =
                    activity.noteListFragment.getSelections();
            if (items.isEmpty()) {
                Toast.makeText(activity, R.string.
                                toast_no_item_selected,
                        Toast.LENGTH_SHORT).show();
            } else {
                // Only the note ids, the map's keys, are handed to the move dialog.
                activity.taskScheduler.showMoveDialog(activity, items.keySet());
            }
        }
    }

    @Override
    public void onShare() {
        if (activity.noteListFragment != null) {
            // Unlike delete and move, share opens the send dialog without checking the selection.
            SendDialogFragment df = SendDialogFragment.newInstance();
            df.show(activity.getSupportFragmentManager(), "Send Notes");
        }
    }

    @Override
    public void onListActionModeDestroyed() {
        if (activity.noteListFragment != null) {
            activity.noteListFragment.exitSelectMode();
        }
        // The color is restored only after the fragment has left select mode, and before the
        // drawer lock mode is set back to 0.
        updateStatusBarColor();
        activity.drawerLayout.setDrawerLockMode(0);
    }

    private void updateStatusBarColor() {
        int color = ThemeHelper.getColorPrimaryDark(activity);
        SystemUtils.setStatusBarColor(activity.getWindow(), color);
        activity.drawerLayout.setStatusBarBackgroundColor(color);
        // A Handler built with no arguments uses the calling thread's looper. After 400 ms,
        // StatusBarResetRunnable sets the window's status bar to transparent, while the drawer
        // layout keeps the dark primary color as its status bar background.
        new Handler().postDelayed(new StatusBarResetRunnable(this), 400);
    }

    @Override
    public void onListActionModeCreated() {
        if (activity.noteListFragment != null) {
            activity.noteListFragment.hideAddButton();
        }
        SystemUtils.setStatusBarColor(activity.getWindow(),
                ThemeHelper.getColorPrimaryDarkInverse(activity));
        activity.drawerLayout.setDrawerLockMode(1);
    }

    @Override
    public void onSortActionModeCreated() {
        if (activity.noteListFragment != null) {
            activity.noteListFragment.hideAddButton();
        }
        SystemUtils.setStatusBarColor(activity.getWindow(),
                ThemeHelper.getColorPrimaryDarkInverse(activity));
        activity.drawerLayout.setDrawerLockMode(1);
    }

    @Override
    public void onSortActionModeDestroyed() {
        if (activity.noteListFragment != null) {
            activity.noteListFragment.exitSelectMode();
        }
        updateStatusBarColor();
        activity.drawerLayout.setDrawerLockMode(0);
    }

    @Override
    public void onSortOrderChanged(int displayMode) {
        // The new mode is saved on the current list first; then the drawer is refreshed and the
        // limit-or-rating dialog is offered.
        activity.currentList.setDisplayMode(displayMode);
        activity.refreshDrawer();
        activity.showLimitOrRatingDialog();
    }

    @Override
    public NoteListIdentifier getSortKey() {
        // Returns the default identifier when no list is current, so a null current list is never
        // dereferenced here.
        return activity.currentList == null ? NoteListIdentifier.createDefault()
                : activity.currentList.getIdentifier();
    }
    
    @Override
    public void onTag() {
        Map<String, NoteItem> items = activity.noteListFragment.getSelections();
        if (items.isEmpty()) {
            Toast.makeText(activity, R.string.toast_no_item_selected, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(activity, NoteTagEditActivity.class);
            // The ids are copied into an ArrayList because putStringArrayListExtra takes that
            // type; result code 1020 marks the reply the activity gets back.
            ArrayList<String> noteIds = new ArrayList<String>();
            noteIds.addAll(items.keySet());
            intent.putStringArrayListExtra("note_ids", noteIds);
            intent.putExtra("INTENT_FROM", "GNotesListActivity");
            activity.startActivityForResult(intent, 1020);
        }
        // The tag event is logged whether or not anything was selected.
        GoogleAnalyticsHelper.sendEvent("Tag", "list", "batch");
    }
}
