/*
 * Recolors the action mode bar's overflow button and close button once the bar has been laid out,
 * then unregisters itself. It reads the bar and the activity from the shared ActionModeManager,
 * which each callback fills in onPrepareActionMode before registering this listener. It also
 * stores the close button it finds back into the manager.
 */
package org.quadarix.gnotes.actionmode;

import android.support.v7.widget.ActionMenuView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import org.quadarix.gnotes.R;
import org.quadarix.gnotes.util.ThemeHelper;

final class ActionBarOverflowIconListener implements ViewTreeObserver.OnGlobalLayoutListener {

    private final ActionModeManager manager;

    ActionBarOverflowIconListener(ActionModeManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onGlobalLayout() {
        // change the color of overflow menu icon
        final ViewGroup parent = manager.actionModeBar;
        final int childCount = parent.getChildCount();
        ImageView overflow = null;
        // The search goes one level into each ActionMenuView child of the bar and matches the
        // overflow button by its runtime class name. The labeled break leaves both loops at the
        // first usable match.
        loop1: for (int i = 0; i < childCount; i++) {
            final View childView = parent.getChildAt(i);
            if (childView instanceof ActionMenuView) {
                ActionMenuView actionMenuView = (ActionMenuView) childView;
                int actionMenuViewChildCount = actionMenuView.getChildCount();
                for (int j = 0; j < actionMenuViewChildCount; j++) {
                    final View innerChildView = actionMenuView.getChildAt(j);
                    if ("android.support.v7.widget.ActionMenuPresenter$OverflowMenuButton"
                            .equals(innerChildView.getClass().getName())) {
                        if (innerChildView instanceof ImageView) {
                            overflow = (ImageView) innerChildView;
                            break loop1;
                        }
                        // A matching view that is not an ImageView ends only the inner loop, so
                        // later ActionMenuViews are still searched.
                        break;
                    }
                }
            }
        }
        if (overflow != null) {
            overflow.setImageResource(R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha);
            overflow.setColorFilter(ThemeHelper.getIconColorPrimary(manager.activity));
        }

        // change the color of close button icon
        manager.closeButton = (ImageView) manager.actionModeBar.findViewById(R.id.action_mode_close_button);

        // findViewById returns null if the bar has no close button, so the recoloring is skipped.
        if (manager.closeButton != null) {
            manager.closeButton.setImageResource(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            manager.closeButton.setColorFilter(ThemeHelper.getIconColorPrimary(manager.activity));
        }

        // Removing itself makes the recoloring run once per registration; otherwise every later
        // layout pass would repeat it.
        manager.actionModeBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }

}
