/*
 * Builds the flat row list for the folder manager from the account's stored folders, and writes
 * reordering back. reload puts an "all" smart row first and then one normal row per folder, keyed
 * by its rowId. An "other" smart row follows, and for logged-out accounts a tag-management row is
 * added between two gap rows. Callers may reorder the shared items list; saveOrder then walks it
 * and stores new 1-based order values, using foldersById to map normal rows back to their folder
 * objects.
 */
package org.quadarix.gnotes.framework.model.folder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.FolderViewType;
import org.quadarix.gnotes.adapter.item.ItemState;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.service.FolderManager;

public final class FolderListModelImpl implements FolderListModel {

    private boolean loaded = false;
    /**
     * Returned directly by getItems, so callers reorder this same list before calling saveOrder.
     */
    private List<ItemState> items = new ArrayList<ItemState>();
    /**
     * Entries are added or replaced by reload; saveOrder looks up only the ids that appear in
     * normal rows.
     */
    private Map<Long, Folder2> foldersById = new HashMap<Long, Folder2>();
    private FolderManager folderDao = new FolderManager();

    @Override
    public final void reload() {

        items.clear();

        long userId = GNotesApplication.getInstance().getAccountId();

        List<Folder2> folders = folderDao.listFolders(userId);

        ItemState stateAll = new ItemState();
        // Rows that are not folders carry the fixed time values 0, -1, -2, -1001 and -1002 in
        // place of a folder rowId.
        stateAll.setTime(0);
        stateAll.setMode(FolderViewType.SMART);
        stateAll.setTitle(GNotesApplication.getInstance().getString(R.string.notesbooks_all_folder));
        items.add(stateAll);

        for (Folder2 folder : folders) {
            foldersById.put(folder.rowId, folder);
            ItemState state = new ItemState();
            // The row's time field holds the folder's rowId, which saveOrder uses to find the
            // folder again.
            state.setTime(folder.rowId);
            state.setTitle(folder.name);
            state.setMode(FolderViewType.NORMAL);
            // Pinned mirrors the folder's locked flag.
            state.setPinned(folder.locked);
            items.add(state);
        }

        ItemState stateOther = new ItemState();
        stateOther.setTime(-1);
        stateOther.setTitle(GNotesApplication.getInstance().getString(R.string.other));
        stateOther.setMode(FolderViewType.SMART);
        items.add(stateOther);

        // The tag-management row and the gaps around it are added only for accounts that are not
        // logged in.
        if (!GNotesApplication.getInstance().getAccount().isLoggedIn()) {
            items.add(createGapItem(-1001));

            ItemState stateManageTags = new ItemState();
            stateManageTags.setTime(-2);
            stateManageTags.setTitle(GNotesApplication.getInstance().getString(R.string.manager_tags));
            stateManageTags.setMode(FolderViewType.SMART);
            items.add(stateManageTags);

            items.add(createGapItem(-1002));
        }
    }

    /**
     * Builds a divider row with no title; its time value only tells the gaps apart.
     */
    private static ItemState createGapItem(long time) {
        ItemState gap = new ItemState();
        gap.setTime(time);
        gap.setMode(FolderViewType.GAP);
        return gap;
    }

    @Override
    public final List<ItemState> getItems() {
        return items;
    }

    @Override
    public final boolean isLoaded() {
        return loaded;
    }

    @Override
    public final void markLoaded() {
        loaded = true;
    }

    @Override
    public final void saveOrder() {
        List<Folder2> foldersToSave = new ArrayList<Folder2>();
        // Order counts only normal rows that map to a known folder, starting at 1. For example,
        // with rows [all, A, B, other] after B is moved above A, B gets 1 and A gets 2.
        int order = 1;
        for (ItemState state : items) {
            // Enum constants are compared by ordinal, which selects the same rows as comparing the
            // constants directly.
            if (state.getMode().ordinal() == FolderViewType.NORMAL.ordinal()) {
                Folder2 folder = foldersById.get(state.getTime());
                if (folder != null) {
                    // Only folders whose order changed are saved, and a status of 2 is changed to
                    // 1 at the same time.
                    if (folder.order != order) {
                        folder.order = order;
                        if (folder.status == 2) {
                            folder.status = 1;
                        }
                        foldersToSave.add(folder);
                    }
                    order++;
                }
            }
        }

        // Called even when nothing changed, in which case the list is empty.
        folderDao.saveFolders(foldersToSave);
    }
}
