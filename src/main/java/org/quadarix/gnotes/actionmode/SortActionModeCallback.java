/*
 * Runs the sort action mode, whose custom bar has three buttons: creation time, modification time
 * and name. Sort orders are codes 1 to 6, paired per button (1/2, 3/4, 5/6) and kept in a
 * ListPositionCache under the listener's sort key. A click toggles within its button's pair or
 * switches to the code in that button's tag; the buttons are then redrawn and the new code is
 * reported to the listener. The chosen order is saved when the mode is destroyed, and the manager
 * uses getView to detect touches outside the bar.
 */
package org.quadarix.gnotes.actionmode;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.note.ListPositionCache;
import org.quadarix.gnotes.util.ThemeHelper;
import org.quadarix.widget.IconTextView;

public final class SortActionModeCallback implements ActionMode.Callback, View.OnClickListener {

    final ActionModeManager manager;

    private List<IconTextView> sortButtons;

    /**
     * Created anew in each onCreateActionMode; onClick and onDestroyActionMode expect that
     * creation has run.
     */
    private ListPositionCache sortOrderHelper;

    private View sortView;

    public SortActionModeCallback(ActionModeManager manager) {
        this.manager = manager;
        this.sortButtons = new ArrayList<IconTextView>();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        sortOrderHelper = new ListPositionCache();
        sortView = manager.activity.getLayoutInflater().inflate(R.layout.action_mode_sort_layout, null);

        sortButtons.clear();
        sortButtons.add((IconTextView) sortView.findViewById(R.id.title_bar_btn_sort_create_time));
        sortButtons.add((IconTextView) sortView.findViewById(R.id.title_bar_btn_sort_modify_time));
        sortButtons.add((IconTextView) sortView.findViewById(R.id.title_bar_btn_sort_az));

        // A tag holds the code a button switches to when another column is active.
        // updateSortButtons overwrites the active button's tag with the current code, so returning
        // to a column restores the direction it last showed.
        sortButtons.get(0).setTag(2);
        sortButtons.get(1).setTag(4);
        sortButtons.get(2).setTag(5);

        for (IconTextView tv : sortButtons) {
            tv.setOnClickListener(this);
        }

        // The listener is notified before updateSortButtons reads getSortKey and the cached code.
        manager.listener.onSortActionModeCreated();

        updateSortButtons();
        mode.setCustomView(sortView);
        manager.actionMode = mode;
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        manager.actionModeBar = (ViewGroup) manager.activity.getWindow().getDecorView()
                .findViewById(R.id.action_mode_bar);

        if (manager.actionModeBar != null) {
            manager.actionModeBar.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ActionBarOverflowIconListener(manager));
        }
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // No menu item is acted on; every click is simply reported as handled.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // The listener is notified before actionMode is cleared, which is the reverse of the list
        // mode's order. The cached order is then saved under the current sort key.
        manager.listener.onSortActionModeDestroyed();
        manager.actionMode = null;
        manager.sortCallback = null;

        sortOrderHelper.savePosition(manager.listener.getSortKey());
    }

    @Override
    public void onClick(View view) {
        // Worked example: with current code 2, tapping the creation button gives 1, and tapping it
        // again gives 2. With current code 4, tapping it gives its tag, which is 2 at first or the
        // creation code it last showed.
        int currentSortOrder = sortOrderHelper.getPosition(manager.listener.getSortKey());
        switch (view.getId()) {
        case R.id.title_bar_btn_sort_create_time:
            if (currentSortOrder == 2) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 1);
            } else if (currentSortOrder == 1) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 2);
            } else {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), (Integer) view.getTag());
            }
            break;
        case R.id.title_bar_btn_sort_modify_time:
            if (currentSortOrder == 4) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 3);
            } else if (currentSortOrder == 3) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 4);
            } else {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), (Integer) view.getTag());
            }
            break;
        case R.id.title_bar_btn_sort_az:
            if (currentSortOrder == 6) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 5);
            } else if (currentSortOrder == 5) {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), 6);
            } else {
                sortOrderHelper.rememberPosition(manager.listener.getSortKey(), (Integer) view.getTag());
            }
            break;
        }
        updateSortButtons();
        // The listener receives the code read back from the cache after the change, not the value
        // computed in the switch.
        manager.listener.onSortOrderChanged(sortOrderHelper.getPosition(manager.listener.getSortKey()));
    }

    private void updateSortButtons() {
        int currentSortOrder = sortOrderHelper.getPosition(manager.listener.getSortKey());
        // A code outside 1 to 6 matches no case, which leaves text, tags and highlight unchanged.
        switch (currentSortOrder) {
        case 1:
            sortButtons.get(0).setText(R.string.ic_svg_order_create_asc);
            sortButtons.get(0).setTag(currentSortOrder);
            highlightSortColumn(0);
            break;
        case 2:
            sortButtons.get(0).setText(R.string.ic_svg_order_create_des);
            sortButtons.get(0).setTag(currentSortOrder);
            highlightSortColumn(0);
            break;
        case 3:
            sortButtons.get(1).setText(R.string.ic_svg_order_modify_asc);
            sortButtons.get(1).setTag(currentSortOrder);
            highlightSortColumn(1);
            break;
        case 4:
            sortButtons.get(1).setText(R.string.ic_svg_order_modify_des);
            sortButtons.get(1).setTag(currentSortOrder);
            highlightSortColumn(1);
            break;
        case 5:
            sortButtons.get(2).setText(R.string.ic_svg_order_a_z_asc);
            sortButtons.get(2).setTag(currentSortOrder);
            highlightSortColumn(2);
            break;
        case 6:
            sortButtons.get(2).setText(R.string.ic_svg_order_a_z_des);
            sortButtons.get(2).setTag(currentSortOrder);
            highlightSortColumn(2);
            break;
        }
    }

    /**
     * The accent color marks the active column, and every other button gets the primary icon
     * color.
     */
    private void highlightSortColumn(int correctPosition) {
        for (int i = 0, size = sortButtons.size(); i < size; i++) {
            if (correctPosition == i) {
                sortButtons.get(i).setTextColor(ThemeHelper.getColorAccent(manager.activity));
            } else {
                sortButtons.get(i).setTextColor(ThemeHelper.getIconColorPrimary(manager.activity));
            }
        }
    }

    /**
     * Null until onCreateActionMode inflates the sort layout.
     */
    public final View getView() {
        return sortView;
    }
}
