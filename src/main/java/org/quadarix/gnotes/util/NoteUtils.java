/*
 * Decides whether a note holds anything worth keeping, looking at its attachment list first and
 * then its text.
 */
package org.quadarix.gnotes.util;

import android.text.TextUtils;

import org.quadarix.gnotes.attachment.Note2;

/**
 * Checks on a note as the editor saves it.
 */
public final class NoteUtils {

    private NoteUtils() {
    }

    /**
     * A note is empty when it has no attachment and its text, or the text of all its checklist
     * lines, is blank.
     */
    public static boolean isEmptyNote(Note2 note) {
        if (note.attachments != null && !note.attachments.isEmpty()) {
            return false;
        }
        // Checklist lines are joined first, so a list of only blank items counts as empty; trim
        // makes text of only spaces or newlines empty too.
        String text = note.isChecklist() ? Note2.joinChecklist(note.checklist) : note.content;
        return text == null || TextUtils.isEmpty(text.trim());
    }
}
