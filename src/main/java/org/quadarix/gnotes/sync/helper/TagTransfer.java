/*
 * Maps tags between the server entity Tag and the local row Tag2. Rows built from server data get
 * status 2 and the server's etag. The local-to-remote direction sends only the sid, as the id, and
 * the name.
 */
package org.quadarix.gnotes.sync.helper;

import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.sync.entity.Tag;

/**
 * Converts tags between the server's form and the local row; the server id is the local sid.
 */
public final class TagTransfer {

    private TagTransfer() {
    }

    /** A tag new to this device, stored as synced. */
    public static Tag2 convertRemoteToLocal(Tag remote, long userId) {
        Tag2 tag = new Tag2();
        tag.setUserId(userId);
        tag.setSid(remote.getId());
        tag.setName(remote.getName());
        tag.setETag(remote.getEtag());
        tag.setStatus(2);
        return tag;
    }

    /** The server's version of a known tag, keeping the local row. */
    public static Tag2 convertRemoteToLocal(Tag remote, Tag2 local) {
        // Built from the local row, so every field except name, etag and status is whatever this
        // constructor carries over from that row.
        Tag2 tag = new Tag2(local);
        tag.setName(remote.getName());
        tag.setETag(remote.getEtag());
        tag.setStatus(2);
        return tag;
    }

    /**
     * No etag or status goes up, and an unsynced row sends whatever sid it holds as the id.
     */
    public static Tag convertLocalToRemote(Tag2 local) {
        Tag tag = new Tag();
        tag.setId(local.getSid());
        tag.setName(local.getName());
        return tag;
    }
}
