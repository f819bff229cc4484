/*
 * Mutable pair of sids that links one note to one tag.
 */
package org.quadarix.gnotes.sync.model.tag;

/**
 * One link between a note and a tag, both named by their server ids.
 */
public class NoteTagBean {

    private String noteSid;
    private String tagSid;

    public String getNoteSid() {
        return noteSid;
    }

    public void setNoteSid(String noteSid) {
        this.noteSid = noteSid;
    }

    public String getTagSid() {
        return tagSid;
    }

    public void setTagSid(String tagSid) {
        this.tagSid = tagSid;
    }

    @Override
    public String toString() {
        // Concatenation prints a null sid as the text null rather than throwing.
        return "NoteTagBean{noteSid=" + noteSid + ", tagSid=" + tagSid + '}';
    }
}
