/*
 * Static holder of the single layout resource id used for every drawer row, whatever the theme or
 * row.
 */
package org.quadarix.gnotes.ui;

import org.quadarix.gnotes.R;

/**
 * Layout of a drawer row: an icon, the name, a count and an arrow on the right.
 */
public final class DrawerItemLayout {

    private DrawerItemLayout() {
    }

    public static int getLayout() {
        return R.layout.draw_folder_item;
    }
}
