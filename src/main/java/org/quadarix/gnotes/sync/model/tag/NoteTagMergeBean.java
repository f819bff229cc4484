/*
 * Gathers note-tag links to add and to delete after a merge, and derives from them the notes and
 * tags a later step must touch. getNoteSids covers both lists, while getAddTagSid covers only
 * additions.
 */
package org.quadarix.gnotes.sync.model.tag;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NoteTagMergeBean {

    private List<NoteTagBean> added = new ArrayList<NoteTagBean>();
    private Collection<NoteTagBean> deleted = new ArrayList<NoteTagBean>();

    public List<NoteTagBean> getAdded() {
        return added;
    }

    public void setAdded(List<NoteTagBean> added) {
        this.added = added;
    }

    public Collection<NoteTagBean> getDeleted() {
        return deleted;
    }

    public void setDeleted(Collection<NoteTagBean> deleted) {
        this.deleted = deleted;
    }

    /**
     * True only when both the added and deleted collections are empty.
     */
    public boolean isEmpty() {
        return added.isEmpty() && deleted.isEmpty();
    }

    /**
     * Each link contributes its note sid, and the result is a set, so a note with links in both
     * lists appears once.
     */
    public Set<String> getNoteSids() {
        Set<String> sids = new HashSet<String>();
        for (NoteTagBean t : added) {
            sids.add(t.getNoteSid());
        }

        for (NoteTagBean t : deleted) {
            sids.add(t.getNoteSid());
        }
        return sids;
    }

    /**
     * Reads only added links, so tags that appear only in deleted links are left out.
     */
    public Set<String> getAddTagSid() {
        Set<String> sids = new HashSet<String>();
        for (NoteTagBean t : added) {
            sids.add(t.getTagSid());
        }
        return sids;
    }

    @Override
    public String toString() {
        return "NoteTagMergeBean{\n" +
                " added=" + added +
                ", \n deleted=" + deleted +
                '}';
    }
}
