/*
 * Builds the three texts shown for a note in a list: a title, a summary and a relative
 * modification date. All three are computed once in the constructor from a Note2, and the getters
 * only return them.
 */
package org.quadarix.gnotes.summary;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.constants.Constants;
import org.quadarix.gnotes.util.DateTimeUtils;
import org.quadarix.gnotes.util.TextHelper;

public final class NoteSummary {

    private CharSequence title;
    public final CharSequence getTitle() { return title; }

    private CharSequence summary;
    public final CharSequence getSummary() { return summary; }

    private CharSequence date;
    public final CharSequence getDate() { return date; }

    public NoteSummary(Note2 note) {
        // For a checklist the title is the first item's trimmed title, and an empty checklist
        // leaves title null. Otherwise the title is the trimmed first line of the content, or an
        // empty string if that line is blank.
        if (note.isChecklist()) {
            if (!note.checklist.isEmpty()) {
                this.title = note.checklist.get(0).title.trim();
            }
        } else {
            String content = Note2.firstLine(note.content).trim();
            if (TextUtils.isEmpty(content)) {
                this.title = "";
            } else {
                this.title = TextHelper.toNameSpannable(content);
            }
        }
        // Checked through kind rather than isChecklist; for kind CHECKLIST, summary stays null.
        if (note.kind != Constants.Kind.CHECKLIST) {
            if (TextUtils.isEmpty(note.content)) {
                this.summary = "";
            } else {
                SpannableStringBuilder ssb = new SpannableStringBuilder("");
                String extractSummary = note.content;
                // The first line is dropped because the title already shows it; for example,
                // "Shop\nmilk" gives "milk". Content without a newline is used whole, and "Shop\n"
                // leaves nothing, so the title is repeated.
                if (extractSummary.contains("\n")) {
                    extractSummary = extractSummary.substring(extractSummary.indexOf("\n") + 1);
                }
                if (TextUtils.isEmpty(extractSummary)) {
                    ssb.append(this.title);
                } else {
                    ssb = TextHelper.toNameSpannable(extractSummary);
                }
                this.summary = ssb;
            }
        }

        final long modifiedTime = note.modifiedTime;
        this.date = DateTimeUtils.formatRelativeDate(GNotesApplication.getInstance(), modifiedTime);
    }
}
