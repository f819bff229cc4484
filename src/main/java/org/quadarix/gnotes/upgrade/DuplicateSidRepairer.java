/*
 * One-time repair that gives a new sid to every folder whose sid is shared with an earlier folder,
 * and updates the notes of those folders through Note2.setStatusByFolder. A lazily created
 * singleton caches the duplicate_sid_repaired preference in a Boolean, read on the first call.
 * After one pass it writes the flag as true, so later calls in this process, and after a restart,
 * do nothing.
 */
package org.quadarix.gnotes.upgrade;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.util.EmailAddressUtils;

public final class DuplicateSidRepairer {
    private static DuplicateSidRepairer instance;
    /**
     * null means the preference has not been read yet; the boxed Boolean provides this third
     * state.
     */
    private Boolean repaired = null;

    private DuplicateSidRepairer() {

    }

    public static DuplicateSidRepairer getInstance() {
        if (instance == null) {
            instance = new DuplicateSidRepairer();
        }
        return instance;
    }

    public final void repairDuplicateSids(long uid) {
        if (repaired == null) {
            SharedPreferences spp = PreferenceManager
                    .getDefaultSharedPreferences(GNotesApplication
                            .getInstance());
            repaired = spp.getBoolean("duplicate_sid_repaired",
                    false);
        }
        if (!repaired) {
            List<Folder2> folders = Folder2.queryFolders(uid, null, null,
                    GNotesApplication.getInstance().getDatabase());
            Map<String, List<Folder2>> folderMap = new HashMap<String, List<Folder2>>();
            for (Folder2 f : folders) {
                // Grouping keeps query order within each sid. HashMap accepts a null key, so
                // folders without a sid are grouped together too.
                if (folderMap.containsKey(f.sid)) {
                    folderMap.get(f.sid).add(f);
                } else {
                    List<Folder2> list = new ArrayList<Folder2>();
                    list.add(f);
                    folderMap.put(f.sid, list);
                }
            }
            // Keep the first folder of each sid, collect the rest
            List<Folder2> dupFolders = new ArrayList<Folder2>();
            for (String sid : folderMap.keySet()) {
                List<Folder2> list = folderMap.get(sid);
                if (list.size() > 1) {
                    // For example, three folders sharing one sid leave the first untouched and
                    // send the other two to regeneration.
                    list.remove(0);
                    dupFolders.addAll(list);
                }
            }
            regenerateSids(dupFolders);

            // The flag is set even when no duplicates were found, so the scan only repeats until
            // the preference is stored.
            repaired = true;
            PreferenceManager
                    .getDefaultSharedPreferences(
                            GNotesApplication.getInstance()).edit()
                    .putBoolean("duplicate_sid_repaired", true)
                    .apply();
        }
    }

    /**
     * For each duplicate, writes a freshly generated sid by rowId and then updates the status of
     * the notes in that folder.
     */
    private static void regenerateSids(List<Folder2> folders) {
        for (Folder2 f : folders) {
            String newSId = EmailAddressUtils.newId();
            Folder2.updateSyncId(f.rowId, newSId,
                    GNotesApplication.getInstance().getDatabase());
            Note2.setStatusByFolder(f.rowId,
                    GNotesApplication.getInstance().getDatabase());
        }
    }
}
