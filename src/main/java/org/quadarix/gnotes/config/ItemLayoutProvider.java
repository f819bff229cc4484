package org.quadarix.gnotes.config;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Layouts and line limits of the note list's rows (list mode) and cells (grid mode).
 */
public final class ItemLayoutProvider {

    private static final int GRID_CONTENT_MAX_LINES = 5;
    private static final int GRID_CHECKLIST_MAX_LINES = 4;

    private ItemLayoutProvider() {
    }

    /**
     * List row with the title only.
     */
    public static int getNoteListItemLayout() {
        return R.layout.list_note_title_item;
    }

    /**
     * List row with the title and a content preview.
     */
    public static int getItemLayout() {
        return R.layout.list_note_content_item;
    }

    /**
     * Width in pixels of a list row's picture preview.
     */
    public static int getPictureWidth() {
        return GNotesApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.list_note_picture_width);
    }

    public static int getTextLayout() {
        return R.layout.grid_note_text_item;
    }

    public static int getPictureLayout() {
        return R.layout.grid_note_picture_item;
    }

    public static int getContentMaxLines() {
        return GRID_CONTENT_MAX_LINES;
    }

    public static int getChecklistMaxLines() {
        return GRID_CHECKLIST_MAX_LINES;
    }
}
