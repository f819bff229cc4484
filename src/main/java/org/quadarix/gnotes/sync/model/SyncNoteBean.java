/*
 * Collects one batch of note changes: full Note objects to add or update, ids of notes to move to
 * trash or delete for good, and notes whose attachments are added or removed. Callers fill the
 * lists through getters or setters, then use the derived views to check for work, gather every
 * affected id, or merge adds and updates into one list.
 */
package org.quadarix.gnotes.sync.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.quadarix.gnotes.sync.entity.Note;

public class SyncNoteBean {

    private List<Note> update = new ArrayList<Note>();
    private Collection<String> inTrash = new ArrayList<String>();
    private Collection<String> deleteForever = new ArrayList<String>();
    private List<Note> add = new ArrayList<Note>();
    private List<Note> addAttachments = new ArrayList<Note>();
    private List<Note> deleteAttachments = new ArrayList<Note>();

    public List<Note> getUpdate() {
        return update;
    }

    public void setUpdate(List<Note> update) {
        this.update = update;
    }

    public List<Note> getAdd() {
        return add;
    }

    public void setAdd(List<Note> add) {
        this.add = add;
    }

    public Collection<String> getInTrash() {
        return inTrash;
    }

    public void setInTrash(Collection<String> delete) {
        this.inTrash = delete;
    }

    /**
     * Only the four note lists count, so a bean holding just attachment changes still reports
     * empty; a list set to null through a setter makes this throw.
     */
    public boolean isEmpty() {
        return update.size() == 0 && add.size() == 0 && inTrash.size() == 0 && deleteForever.size() == 0;
    }

    public Collection<String> getDeleteForever() {
        return deleteForever;
    }

    public void setDeleteForever(Collection<String> deleteForever) {
        this.deleteForever = deleteForever;
    }

    /**
     * Merges ids from added and updated notes with the trash and delete-forever ids; the set drops
     * duplicates, so a note present in both add and inTrash yields one id.
     */
    public Set<String> getNoteIds() {
        Set<String> noteSids = new HashSet<String>();
        for (Note note : this.add) {
            noteSids.add(note.getId());
        }
        for (Note note : this.update) {
            noteSids.add(note.getId());
        }
        for (String sid : this.inTrash) {
            noteSids.add(sid);
        }
        for (String sid : this.deleteForever) {
            noteSids.add(sid);
        }
        return noteSids;
    }

    /**
     * Returns a new list with adds first, then updates; nothing is deduplicated, so a note in both
     * lists appears twice.
     */
    public List<Note> getAddOrUpdateNotes() {
        List<Note> notes = new ArrayList<Note>();
        notes.addAll(this.add);
        notes.addAll(this.update);
        return notes;
    }

    /**
     * Union of both delete collections as a set, so an id in both inTrash and deleteForever
     * appears once.
     */
    public Collection<String> getAllDeleted() {
        Set<String> sids = new HashSet<String>();
        sids.addAll(this.inTrash);
        sids.addAll(this.deleteForever);
        return sids;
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
}
