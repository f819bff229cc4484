/*
 * Service layer over TagDao and NoteTagDao for an account's tags and note-to-tag links. Tag
 * methods create, rename, mark, delete and list tags. Link methods create, restore, soft-delete
 * and merge relations. Each link is a NoteRecord whose folder id holds the account id, title the
 * note id, created time the tag id and content the tag sid. Links made on the device get status 0,
 * and links taken from a remote merge get status 2.
 */
package org.quadarix.gnotes.service;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.analytics.AppLog;
import org.quadarix.gnotes.attachment.NoteRecord;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.dao.NoteTagDao;
import org.quadarix.gnotes.dao.TagDao;
import org.quadarix.gnotes.sync.model.TagMergeModel;
import org.quadarix.gnotes.sync.model.tag.NoteTagBean;
import org.quadarix.gnotes.sync.model.tag.NoteTagMergeBean;
import org.quadarix.gnotes.util.EmailAddressUtils;

public final class NoteTagStore {
    private TagDao tagDao = new TagDao();
    private NoteTagDao noteTagDao = new NoteTagDao();

    public final List<Tag2> getTags(long accountId) {
        return this.tagDao.listByUser(accountId);
    }

    public final Tag2 getTag(long accountId, long tagId) {
        // -1 stands for no tag
        if (tagId == -1) {
            return null;
        }
        return this.tagDao.findByUserAndId(accountId, tagId);
    }

    public final int getTagCount(long accountId) {
        return this.tagDao.countByUser(accountId);
    }

    public final boolean exists(String name, long accountId) {
        return this.tagDao.existsByName(name, accountId);
    }

    public final void updateTagStatus(long accountId, String name, int status) {
        this.tagDao.updateNameAndStatus(accountId, name, status);
    }

    // Tags already known to the server are only marked; local-only tags are removed.
    public final void removeTag(Tag2 tag) {
        if (tag.hasETag()) {
            this.tagDao.markDeleted(tag.getId());
            return;
        }
        this.tagDao.deleteById(tag.getId());
    }

    public final Tag2 createTag(String name, long accountId) {
        // A new tag gets a fresh sid from EmailAddressUtils.newId and status 0. The method returns
        // whatever insert gives back.
        Tag2 tag = new Tag2();
        tag.setSid(EmailAddressUtils.newId());
        tag.setUserId(accountId);
        tag.setName(name);
        tag.setStatus(0);
        return this.tagDao.insert(tag);
    }

    public final List<Tag2> getTagsOfNote(long accountId, String postSid) {
        // An empty or null note id, or a note with no linked tags, yields a new empty list without
        // querying tags.
        if (TextUtils.isEmpty(postSid)) {
            return new ArrayList();
        }
        List<Long> tagIds = this.noteTagDao.getTagIds(accountId, postSid);
        if (tagIds.isEmpty()) {
            return new ArrayList();
        }
        return this.tagDao.listByIds(accountId, tagIds);
    }

    public final List<Tag2> searchTags(long accountId, String term) {
        return this.tagDao.searchByName(accountId, term);
    }

    public final void removeNoteTagRelations(long accountId, List<String> nids, List<Long> tagIds) {
        this.noteTagDao.markDeleted(accountId, nids, tagIds);
    }

    public final void syncNoteTagRelations(long accountId, List<String> nids, List<Long> tagIds) {
        // Both lookups are done once up front: the existing links of each note, and the sid of
        // each requested tag id.
        Map<String, Map<Long, NoteRecord>> noteTagMaps = this.noteTagDao.getTagsByNote(accountId, nids);
        Map<Long, String> idToSid = this.tagDao.mapIdToSid(accountId, tagIds);
        for (String nid : nids) {
            // A note with no links yet is treated as an empty map, so every requested tag becomes
            // a candidate for a new link.
            Map<Long, NoteRecord> noteTagMap = noteTagMaps.containsKey(nid) ? (Map) noteTagMaps.get(nid) : new HashMap<>();
            for (Long tagId : tagIds) {
                NoteRecord relation = (NoteRecord) noteTagMap.get(tagId);
                // A new link is made only when the tag id has a sid for this account, and unknown
                // ids are skipped. Example: nids [n1] and tagIds [5, 7], with a deleted n1-5 link
                // and no n1-7 link. The n1-5 link is restored, and a new n1-7 link is saved with
                // status 0, provided tag 7 has a sid.
                if (relation == null) {
                    if (idToSid.containsKey(tagId)) {
                        String tagSid = (String) idToSid.get(tagId);
                        relation = new NoteRecord();
                        relation.setFolderId(accountId);
                        relation.setTitle(nid);
                        relation.setCreatedTime(tagId.longValue());
                        relation.setContent(tagSid);
                        relation.setStatus(0);
                        this.noteTagDao.save(relation);
                    }
                } else if (relation.isDeleted()) {
                    this.noteTagDao.restore(relation.getId());
                }
            }
        }
    }

    public final void addNoteTags(String nid, List<Tag2> tags) {
        // Every given tag gets a new link without a check for an existing one. The account id
        // comes from each tag's user id.
        for (Tag2 tag : tags) {
            NoteRecord relation = new NoteRecord();
            relation.setFolderId(tag.getUserId());
            relation.setTitle(nid);
            relation.setCreatedTime(tag.getId());
            relation.setContent(tag.getSid());
            relation.setStatus(0);
            this.noteTagDao.save(relation);
        }
    }

    public final Map<Long, Integer> getTagNoteCounts(long accountId) {
        return this.noteTagDao.countByTag(accountId);
    }

    public final List<Tag2> getUnsyncedTags(long accountId) {
        return this.tagDao.listNotSynced(accountId);
    }

    public final void rename(String oldName, String newName, long accountId) {
        this.tagDao.updateEtag(oldName, newName, accountId);
    }

    public final void deleteByNoteAndTag(String nid, long accountId) {
        this.tagDao.resetSid(nid, accountId);
    }

    public final Map<String, Tag2> getTagsByEtag(long accountId) {
        return this.tagDao.mapByEtag(accountId);
    }

    /**
     * Applies a remote tag merge in order: adds, then updates, then deletes. A deleted tag also
     * loses all its note links for that tag's user.
     */
    public final void merge(TagMergeModel model) {
        for (Tag2 tag : model.getAdded()) {
            this.tagDao.insert(tag);
        }
        for (Tag2 tag2 : model.getUpdated()) {
            this.tagDao.updateTag(tag2);
        }
        for (Tag2 tag3 : model.getDeleted()) {
            this.tagDao.deleteById(tag3.getId());
            this.noteTagDao.deleteTag(tag3.getId(), tag3.getUserId());
        }
    }

    public final Map<String, List<String>> getTagSidsByNotes(Collection<String> nids, long accountId) {
        // An empty id collection returns an empty map without a DAO query; getNoteTagsByNotes does
        // the same.
        return nids.isEmpty() ? new HashMap<>() : this.noteTagDao.getTagSidsByNote(accountId, nids);
    }

    public final Map<String, List<NoteRecord>> getNoteTagsByNotes(Collection<String> nids, long accountId) {
        return nids.isEmpty() ? new HashMap<>() : this.noteTagDao.getTagsByNoteIds(accountId, nids);
    }

    public final void merge(NoteTagMergeBean mergeBean, Map<String, String> nidMap, long accountId) {
        // Tag ids are looked up once for all tag sids the merge adds. An added link needs a known
        // tag sid and a note sid that nidMap maps to a non-empty local note id. Otherwise it is
        // logged as a sync error and skipped.
        Map<String, Long> tagMap = this.tagDao.mapSidToId(accountId, mergeBean.getAddTagSid());
        for (NoteTagBean nt : mergeBean.getAdded()) {
            Long tagId;
            if (tagMap.containsKey(nt.getTagSid())) {
                String nid = (String) nidMap.get(nt.getNoteSid());
                if (TextUtils.isEmpty(nid)) {
                    AppLog.logSyncError("Save Remote added NoteTags to DB, not find the Note");
                } else {
                    tagId = (Long) tagMap.get(nt.getTagSid());
                    NoteRecord noteRecord = new NoteRecord();
                    noteRecord.setCreatedTime(tagId.longValue());
                    noteRecord.setContent(nt.getTagSid());
                    noteRecord.setTitle(nid);
                    noteRecord.setFolderId(accountId);
                    noteRecord.setStatus(2);
                    this.noteTagDao.save(noteRecord);
                }
            } else {
                AppLog.logSyncError("Save Remote added NoteTags to DB, not find the Tag");
            }
        }
        for (NoteTagBean nt2 : mergeBean.getDeleted()) {
            // Remote deletions are matched by local note id and tag sid. When the note sid is not
            // mapped, the deletion is logged as a sync error and skipped.
            String nid2 = (String) nidMap.get(nt2.getNoteSid());
            if (TextUtils.isEmpty(nid2)) {
                AppLog.logSyncError("Save Remote deleted NoteTags to DB, not find the Note");
            } else {
                this.noteTagDao.deleteByNoteAndTagSid(nid2, nt2.getTagSid(), accountId);
            }
        }
    }

    public final void deleteNoteTags(String postSid, long accountId) {
        this.noteTagDao.softDeleteNote(postSid, accountId);
        this.noteTagDao.markNoteDeleted(postSid, accountId);
    }

    public final void deleteTag(long accountId) {
        // Purges tags pending deletion: their links are removed first, then the tags themselves.
        // With none pending, nothing is touched.
        List<Long> ids = this.tagDao.listPendingDeleteIds(accountId);
        if (!ids.isEmpty()) {
            this.noteTagDao.deleteTags(ids, accountId);
            this.tagDao.purgeDeleted(accountId);
        }
    }

    public final Map<String, List<Tag2>> getNoteTagMap(long accountId) {
        // Links are read as note id to tag ids and resolved against all of the account's tags. Tag
        // ids with no tag are dropped, and a note left with no tags is left out. For example, n1
        // -> [3, 9] where only tag 3 exists gives n1 -> [tag 3].
        Map<String, List<Long>> tagsOfTrash = this.noteTagDao.getNoteTagIds(accountId);
        Map<Long, Tag2> tagMap = this.tagDao.mapById(accountId);
        Map<String, List<Tag2>> mapNoteToTag = new HashMap<>();
        for (String nid : tagsOfTrash.keySet()) {
            List<Tag2> mappedTags = new ArrayList<>();
            for (Long tagId : tagsOfTrash.get(nid)) {
                if (tagMap.containsKey(tagId)) {
                    mappedTags.add(tagMap.get(tagId));
                }
            }
            if (!mappedTags.isEmpty()) {
                mapNoteToTag.put(nid, mappedTags);
            }
        }
        return mapNoteToTag;
    }

    public final void deleteAllTags(long accountId) {
        this.tagDao.claimOrphans(accountId);
        this.noteTagDao.reassignUser(accountId);
    }

    public final Map<String, Tag2> getAllTags(long accountId) {
        return this.tagDao.mapByName(accountId);
    }

    public final void addMissingNoteTags(long accountId, String nid, List<Tag2> tags) {
        // The note's existing tag ids are read once. Only tags not among them get a new link, with
        // status 0.
        List<Long> noteTagIds = this.noteTagDao.getTagIds(accountId, nid);
        for (Tag2 tag : tags) {
            if (!noteTagIds.contains(tag.getId())) {
                NoteRecord noteTag = new NoteRecord();
                noteTag.setCreatedTime(tag.getId());
                noteTag.setContent(tag.getSid());
                noteTag.setTitle(nid);
                noteTag.setFolderId(accountId);
                noteTag.setStatus(0);
                this.noteTagDao.save(noteTag);
            }
        }
    }
}
