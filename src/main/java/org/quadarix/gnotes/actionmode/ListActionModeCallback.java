/*
 * Drives the multi-select action mode. It inflates the menu and a custom bar holding a title plus
 * move-to and share buttons, then registers the mode with the manager. Button and menu clicks are
 * forwarded to the manager's listener. The manager updates the title through updateTitle, which
 * relies on onCreateActionMode having found the views.
 */
package org.quadarix.gnotes.actionmode;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.widget.IconTextView;

public final class ListActionModeCallback implements ActionMode.Callback {

    final ActionModeManager manager;
    private TextView titleView;
    private IconTextView moveToButton, shareButton;

    public ListActionModeCallback(ActionModeManager manager) {
        this.manager = manager;
    }

    /**
     * -1 shows the all-folder label instead of a count; for example, 3 formats the select string
     * with 3. Share is visible only when exactly one item is selected, and titleView is null until
     * onCreateActionMode runs.
     */
    public final void updateTitle(int selectNumber) {
        String title = selectNumber == -1
                ? manager.activity.getString(R.string.notesbooks_all_folder)
                : String.format(manager.activity.getString(R.string.action_mode_select), selectNumber);
        titleView.setText(title);

        shareButton.setVisibility(selectNumber == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        manager.activity.getMenuInflater().inflate(R.menu.menu_action_mode_list, menu);

        View v = View.inflate(manager.activity, R.layout.action_mode_layout, null);
        titleView = (TextView) v.findViewById(R.id.action_mode_title);
        moveToButton = (IconTextView) v.findViewById(R.id.action_mode_move_to);
        shareButton = (IconTextView) v.findViewById(R.id.action_mode_share);
        mode.setCustomView(v);

        // Set before the listener is notified, so isActionModeActive is already true inside
        // onListActionModeCreated.
        manager.actionMode = mode;

        moveToButton.setOnClickListener(new MoveToClickListener(this));
        shareButton.setOnClickListener(new ShareClickListener(this));

        manager.listener.onListActionModeCreated();
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The bar is looked up on every prepare, and a new one-shot listener that recolors the
        // icons is attached for the next layout pass.
        manager.actionModeBar = (ViewGroup) manager.activity.getWindow().getDecorView()
                .findViewById(R.id.action_mode_bar);

        if (manager.actionModeBar != null) {
            manager.actionModeBar.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ActionBarOverflowIconListener(manager));
        }

        // The tag item is removed from the menu whenever a sync account exists.
        if (GNotesApplication.getInstance().getAccount().hasSyncAccount()) {
            menu.removeItem(R.id.tag);
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
        case R.id.tag:
            manager.listener.onTag();
            break;
        case R.id.delete:
            manager.listener.onDelete();
            break;
        }
        // Every item click is reported as handled, including ids other than tag and delete.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Cleared before the listener is notified, so the listener already sees no active mode.
        manager.actionMode = null;
        manager.listener.onListActionModeDestroyed();
    }
}
