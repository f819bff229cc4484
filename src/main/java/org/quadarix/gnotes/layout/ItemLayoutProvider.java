package org.quadarix.gnotes.layout;

import android.content.res.Resources;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Layouts and text metrics of the note editor rows. The measuring code sizes rows with these
 * values, so they must match the layouts they name.
 */
public final class ItemLayoutProvider {

    private ItemLayoutProvider() {
    }

    private static Resources res() {
        return GNotesApplication.getInstance().getResources();
    }

    /** The free-text editor row. */
    public static int getEditorLayoutId() {
        return R.layout.detail_list_item_editor;
    }

    /** One checklist row. */
    public static int getLayoutId() {
        return R.layout.detail_list_checklist_item;
    }

    /** Text size of the editor rows, in pixels. */
    public static float getTextSize() {
        return res().getDimension(R.dimen.detail_item_text_size);
    }

    public static int getItemPaddingTop() {
        return res().getDimensionPixelSize(R.dimen.detail_item_padding_vertical);
    }

    public static int getItemPaddingBottom() {
        return res().getDimensionPixelSize(R.dimen.detail_item_padding_vertical);
    }

    public static int getItemMinHeight() {
        return res().getDimensionPixelSize(R.dimen.detail_item_min_height);
    }
}
