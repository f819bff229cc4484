/*
 * Holds a batch of note changes, adding to the base BatchModel ids moved to trash, ids deleted for
 * good, and notes whose attachments are to be added or removed. hasChanged counts only the base
 * changes and the two id collections; getDeleted merges those id collections into a new set.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quadarix.gnotes.sync.entity.Note;

public class NoteBatchModel extends BatchModel<Note> {

    private Collection<String> inTrash = new ArrayList<String>();
    private Collection<String> deleteForever = new ArrayList<String>();
    private List<Note> addAttachments = new ArrayList<Note>();
    private List<Note> deleteAttachments = new ArrayList<Note>();

    public Collection<String> getInTrash() {
        return inTrash;
    }

    public void setInTrash(Collection<String> inTrash) {
        this.inTrash = inTrash;
    }

    public Collection<String> getDeleteForever() {
        return deleteForever;
    }

    public void setDeleteForever(Collection<String> deleteForever) {
        this.deleteForever = deleteForever;
    }

    /**
     * The attachment lists are not considered. A batch whose only content is entries in
     * addAttachments reports no change unless the base model reports one.
     */
    @Override
    public boolean hasChanged() {
        return super.hasChanged() || !inTrash.isEmpty()
                || !deleteForever.isEmpty();
    }

    /**
     * Builds a fresh set on every call, so edits to it do not reach the model and order is lost.
     * For example, inTrash {a, b} and deleteForever {b, c} give {a, b, c}, with b counted once.
     */
    @Override
    public Collection<String> getDeleted() {
        Set<String> s = new HashSet<String>();
        s.addAll(inTrash);
        s.addAll(deleteForever);
        return s;
    }

    public List<Note> getAddAttachments() {
        return addAttachments;
    }

    public void setAddAttachments(List<Note> addAttachments) {
        this.addAttachments = addAttachments;
    }

    public List<Note> getDeleteAttachments() {
        return deleteAttachments;
    }

    public void setDeleteAttachments(List<Note> deleteAttachments) {
        this.deleteAttachments = deleteAttachments;
    }

    @Override
    public String toString() {
        return "NoteBatchModel{\n" +
                " inTrash=" + inTrash +
                ", \n deleteForever=" + deleteForever +
                ", \n addAttachments=" + addAttachments +
                ", \n deleteAttachments=" + deleteAttachments +
                '}' + " " + super.toString();
    }
}
