/*
 * Lazily builds and holds a map from folder row id to its locked flag for the current account,
 * loaded through AppLock's FolderManager; setting cache to null makes the next loadCache reload
 * it.
 */
package org.quadarix.gnotes.lock;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;

final class LockStateCache {
    static HashMap<Long, Boolean> cache = null;

    static Map<Long, Boolean> loadCache() {
        if (cache == null) {
            List<Folder2> lockedNotes = AppLock.getInstance().noteCache.
                    listLockedFolders(GNotesApplication.getInstance().getAccountId());
            cache = new HashMap<>();
            for (Folder2 note : lockedNotes) {
                cache.put(note.rowId, note.locked);
            }
        }
        return cache;
    }
}
