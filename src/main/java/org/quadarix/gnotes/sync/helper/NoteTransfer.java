/*
 * Maps notes both ways between the server form and the local row. The two remote-to-local methods
 * set the local ids first, then share fill, which copies the server fields and rebuilds the
 * checklist. The synced-copy method parses stored JSON with the shared Gson and reuses the first
 * of them. convertLocalToRemoteNote goes the other way and leaves out checklist lines that are not
 * real items.
 */
package org.quadarix.gnotes.sync.helper;

import java.util.ArrayList;
import java.util.List;

import org.quadarix.gnotes.attachment.ChecklistItem;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.attachment.SyncRecord;
import org.quadarix.gnotes.constants.Constants.Kind;
import org.quadarix.gnotes.sync.entity.Note;
import org.quadarix.gnotes.sync.gson.GSonUtils;
import org.quadarix.gnotes.util.EmailAddressUtils;

/**
 * Converts notes between the server's form and the local row. The server id is the local sid and
 * the local id is built from it, as Note2 does for its own notes.
 */
public final class NoteTransfer {

    private NoteTransfer() {
    }

    /** A remote note as a new local note of this user, marked synced. */
    public static Note2 convertRemoteToLocal(Note remote, boolean hasAttachments, long userId) {
        Note2 note = new Note2();
        // The local id is the server id turned into address form by EmailAddressUtils.
        note.noteId = EmailAddressUtils.toEmailAddress(remote.getId());
        note.userId = userId;
        // userId and noteId must be set before fill, because fill copies them into every checklist
        // item.
        note.hasAttach = hasAttachments;
        fill(note, remote);
        return note;
    }

    /** The remote version of a known note: it replaces the local content, keeping the local ids. */
    public static Note2 convertRemoteToLocal(Note remote, Note2 local) {
        // A fresh note, not the local one changed in place. Only the note id, reminder id, user
        // and hasAttach come from the local note; every other field is the server's.
        Note2 note = new Note2();
        note.noteId = local.noteId;
        note.reminderId = local.reminderId;
        note.userId = local.userId;
        note.hasAttach = local.hasAttach;
        fill(note, remote);
        return note;
    }

    /** The note as last synced (the common base of a three-way merge), or null without one. */
    public static Note2 convertNoteSyncedJsonToLocal(SyncRecord record) {
        if (record == null || record.getNote() == null) {
            return null;
        }
        // Parsed with the same Gson that writes notes, so a checklist left out of the JSON comes
        // back as null, which fill treats as empty.
        Note remote = GSonUtils.getGSon().fromJson(record.getNote(), Note.class);
        return convertRemoteToLocal(remote, remote.hasAttachments(), record.getTime());
    }

    public static Note convertLocalToRemoteNote(Note2 local, List<String> tagSids) {
        Note note = new Note();
        note.setId(local.sid);
        note.setFolderId(local.folderSid);
        // A note without a kind is sent as TEXT.
        note.setKind(local.kind == null ? Kind.TEXT.name() : local.kind.name());
        note.setContent(local.content);
        note.setLocation(local.location);
        note.setReminderTime(local.reminderTime);
        note.setRepeatFlag(local.repeatFlag);
        note.setCreatedTime(local.createdTime);
        note.setModifiedTime(local.modifiedTime);
        List<Note.ChecklistItem> items = new ArrayList<Note.ChecklistItem>();
        // Items keep list order and their own sortOrder; deleted items are left out, so the
        // server's copy drops them.
        for (ChecklistItem local2 : local.checklist) {
            // The header line the list adds in memory is the note's content, not an item.
            if (local2.isNew() || local2.deleted != 0) {
                continue;
            }
            Note.ChecklistItem item = new Note.ChecklistItem();
            item.setId(local2.sid);
            item.setTitle(local2.title);
            item.setChecked(local2.checked);
            item.setOrder(local2.sortOrder);
            items.add(item);
        }
        note.setChecklist(items);
        // Tag sids are passed through as given, null included.
        note.setTags(tagSids);
        return note;
    }

    private static void fill(Note2 note, Note remote) {
        note.sid = remote.getId();
        note.etag = remote.getEtag();
        // Status 2 marks the result as matching the server.
        note.status = 2;
        note.folderSid = remote.getFolderId();
        // Only the exact name CHECKLIST gives a checklist; null, TEXT or any unknown kind falls
        // back to TEXT.
        note.kind = Kind.CHECKLIST.name().equals(remote.getKind()) ? Kind.CHECKLIST : Kind.TEXT;
        note.content = remote.getContent();
        note.location = remote.getLocation();
        note.reminderTime = remote.getReminderTime();
        note.repeatFlag = remote.getRepeatFlag();
        note.createdTime = remote.getCreatedTime();
        note.modifiedTime = remote.getModifiedTime();
        // Always a new list, empty when the server sent no checklist, so the result never has a
        // null checklist.
        note.checklist = new ArrayList<ChecklistItem>();
        if (remote.getChecklist() != null) {
            for (Note.ChecklistItem item : remote.getChecklist()) {
                ChecklistItem local = new ChecklistItem();
                local.sid = item.getId();
                local.title = item.getTitle();
                local.checked = item.isChecked();
                local.sortOrder = item.getOrder();
                local.userId = note.userId;
                local.noteId = note.noteId;
                local.noteSid = note.sid;
                // Each item takes the note's etag and status 2, since the server's items carry
                // neither of their own.
                local.etag = note.etag;
                local.status = 2;
                note.checklist.add(local);
            }
        }
    }
}
