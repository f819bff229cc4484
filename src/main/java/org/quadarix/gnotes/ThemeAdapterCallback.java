/*
 * Binds one ThemeItem to a theme list row, putting the icon drawable into the row's image view and
 * the name into its text view. The adapter passes the item as an Object, so it must be a
 * ThemeItem.
 */
package org.quadarix.gnotes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.quadarix.common.adapter.OptionBinder;

/**
 * Fills a theme row with the theme's icon and name.
 */
final class ThemeAdapterCallback implements OptionBinder {

    final GNotesThemeSelectActivity activity;

    ThemeAdapterCallback(GNotesThemeSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bindView(int position, Object item, View view) {
        // A non-ThemeItem item throws ClassCastException here; iconId holds the Drawable itself,
        // and a null one leaves the image empty.
        ThemeItem theme = (ThemeItem) item;
        ((ImageView) view.findViewById(R.id.theme_item_icon)).setImageDrawable(theme.iconId);
        ((TextView) view.findViewById(R.id.theme_item_text)).setText(theme.text);
    }
}
