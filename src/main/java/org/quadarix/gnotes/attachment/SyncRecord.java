/*
 * Holds an id, a time and two text fields, label and note, in a mutable object whose accessors
 * read and write them directly with no checks.
 */
package org.quadarix.gnotes.attachment;

public final class SyncRecord {

    private long id;
    private long time;
    private String label;
    private String note;

    public final void setId(long id) {
        this.id = id;
    }

    public final long getTime() {
        return time;
    }

    public final void setTime(long time) {
        this.time = time;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final String getNote() {
        return note;
    }

    public final void setNote(String note) {
        this.note = note;
    }
}
