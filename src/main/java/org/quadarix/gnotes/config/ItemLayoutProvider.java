/*
 * Static lookups of layout ids and dimensions for note rows. The layout getters return fixed
 * resource ids. The size getters read dimensions from the application's resources on every call,
 * so they follow the current configuration and need the application instance to exist.
 */
package org.quadarix.gnotes.config;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;

/**
 * Layouts and line limits of the note list's rows (list mode) and cells (grid mode), and the
 * layouts and text metrics of the note editor's rows.
 */
public final class ItemLayoutProvider {

    /**
     * Preview line caps for grid cells; the checklist cap is one lower than the text cap.
     */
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
        // getDimensionPixelSize rounds to whole pixels, unlike getTextSize below, which keeps the
        // fraction.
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

    /**
     * The note editor's free-text row.
     */
    public static int getEditorLayoutId() {
        return R.layout.detail_list_item_editor;
    }

    /**
     * One row of the note editor's checklist.
     */
    public static int getLayoutId() {
        return R.layout.detail_list_checklist_item;
    }

    /**
     * Text size of the editor rows in pixels; the editor measures its rows with it.
     */
    public static float getTextSize() {
        return GNotesApplication.getInstance().getResources().getDimension(R.dimen.detail_item_text_size);
    }

    /**
     * Top and bottom padding read the same vertical dimension, so they are always equal.
     */
    public static int getItemPaddingTop() {
        return GNotesApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.detail_item_padding_vertical);
    }

    public static int getItemPaddingBottom() {
        return GNotesApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.detail_item_padding_vertical);
    }

    /**
     * Minimum height of an editor row, in whole pixels.
     */
    public static int getItemMinHeight() {
        return GNotesApplication.getInstance().getResources()
                .getDimensionPixelSize(R.dimen.detail_item_min_height);
    }
}
