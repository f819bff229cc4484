/*
 * Recolours the quick-date buttons on each check change, reading both colours from the theme every
 * time.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.quadarix.gnotes.util.ThemeHelper;

/**
 * Shows which quick date (today, tomorrow, next week) the picked date is: that button's text takes
 * the accent colour, the others the plain one.
 */
final class QuickDateCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {

    final CalendarActivity activity;

    QuickDateCheckedChangeListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int normal = ThemeHelper.getTextColorPrimaryTint(activity);
        int checked = ThemeHelper.getColorAccent(activity);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // RadioButtons are TextViews, so each button gets the accent colour if it is the
            // checked one and the plain colour otherwise; children that are not TextViews are left
            // alone.
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(child.getId() == checkedId ? checked : normal);
            }
        }
    }
}
