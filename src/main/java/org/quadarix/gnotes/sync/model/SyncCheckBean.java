/*
 * Read-only holder of one sync check reply: a checkpoint number plus folder, tag and note changes.
 * It has no setters, so its fields are filled from outside the class's own code.
 */
package org.quadarix.gnotes.sync.model;

import java.util.List;

import org.quadarix.gnotes.sync.entity.Folder;
import org.quadarix.gnotes.sync.entity.Tag;

/**
 * The server's changes since a checkpoint: all live folders and tags, the notes changed since, and
 * the checkpoint to ask from next time.
 */
public class SyncCheckBean {

    private long checkPoint;
    private List<Folder> folders;
    private List<Tag> tags;
    /**
     * Note changes arrive as a nested bean rather than as a plain list like folders and tags.
     */
    private SyncNoteBean syncNoteBean;

    public long getCheckPoint() {
        return checkPoint;
    }

    public List<Folder> getFolders() {
        return folders;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public SyncNoteBean getSyncNoteBean() {
        return syncNoteBean;
    }
}
