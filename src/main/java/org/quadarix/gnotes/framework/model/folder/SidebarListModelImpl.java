/*
 * Builds the navigation drawer tree for the current account. It contains a top node on Lollipop
 * and later, a header, an optional all-notes entry and the account's folders in item order. After
 * them come an optional other entry, an optional tags group, and finally gap, settings and
 * folder-manager nodes. load first checks that the requested list is still present and falls back
 * otherwise. Each folder or tag node is then marked checked when it matches that list, and
 * getSelectedIdentifier later reads the checked node back.
 */
package org.quadarix.gnotes.framework.model.folder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.adapter.item.TreeNode;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.ItemOrderComparator;
import org.quadarix.gnotes.attachment.Tag2;
import org.quadarix.gnotes.framework.model.list.NoteListIdentifier;
import org.quadarix.gnotes.lock.AppLock;
import org.quadarix.gnotes.preference.PreferenceStore;
import org.quadarix.gnotes.service.FolderManager;
import org.quadarix.gnotes.service.NoteTagStore;
import org.quadarix.gnotes.util.SystemUtils;

public final class SidebarListModelImpl implements SidebarListModel {

    private List<TreeNode> items = new ArrayList<TreeNode>();
    private FolderManager folderDao = new FolderManager();
    private NoteTagStore tagDao = new NoteTagStore();

    @Override
    public final void load(NoteListIdentifier identifier) {

        items.clear();

        List<Folder2> folders = folderDao.listFolders(GNotesApplication.getInstance().getAccountId());
        // Tags stay an empty list when tag labels are hidden, so resolveIdentifier cannot match a
        // tag and addTagItems adds nothing.
        List<Tag2> allTags = new ArrayList<Tag2>();
        if (PreferenceStore.getInstance().isTagLabelVisible()) {
            allTags = tagDao.getTags(GNotesApplication.getInstance().getAccountId());
        }

        // Replaces an identifier that names a folder or tag absent from the lists just loaded,
        // before any node is marked checked.
        identifier = resolveIdentifier(folders, allTags, identifier);

        // Node kinds: 0 header, 2 gap, 3 settings, 4 folder manager, 5 top, 6 tags group
        if (SystemUtils.isLollipopOrLater()) {
            items.add(new TreeNode(5));
        }
        items.add(new TreeNode(0));

        if (PreferenceStore.getInstance().isAllLabelVisible()) {
            Folder2 allNotes = FolderManager.createAllNotesFolder();
            long userId = allNotes.userId;
            AppLock.getInstance();
            AppLock.getUnlockedNoteIds();
            // The all-notes count comes from countNotesInFolder, called with the userId of the
            // created all-notes folder.
            allNotes.count = folderDao.countNotesInFolder(userId);
            items.add(new TreeNode(allNotes, identifier.isAllNotes()));
        }

        // Folders are sorted in place by ItemOrderComparator before their nodes are added, so the
        // sidebar follows the stored item order.
        Collections.sort(folders, new ItemOrderComparator());
        for (Folder2 folder : folders) {
            items.add(new TreeNode(folder, identifier.matches(folder.userId, folder.rowId)));
        }

        if (PreferenceStore.getInstance().isUncategoryLabelVisible()) {
            Folder2 otherFolder = FolderManager.createOtherFolder();
            otherFolder.count = folderDao.countFolderNotes(GNotesApplication.getInstance().getAccountId());
            // The other entry is checked when the identifier is the trash one.
            items.add(new TreeNode(otherFolder, identifier.isTrash()));
        }

        // Tag nodes come after all folder entries and before the trailing gap, settings and
        // folder-manager nodes.
        addTagItems(items, allTags, identifier);

        items.add(new TreeNode(2));
        items.add(new TreeNode(3,
                GNotesApplication.getInstance().getString(R.string.settings)));
        items.add(new TreeNode(4,
                GNotesApplication.getInstance().getString(R.string.folder_manager)));
    }

    /**
     * Adds a tags group node (kind 6) whose children are one node per tag. Each child carries its
     * note count from getTagNoteCounts, or 0 when the tag has no entry there. The group's
     * visibility comes from the tag-folded preference. When the group ends up not visible, its
     * children are also added to the flat list right after the group, so the tags still appear as
     * top-level rows. Nothing is added when tag labels are hidden or there are no tags.
     */
    private void addTagItems(List<TreeNode> items, List<Tag2> allTags, NoteListIdentifier identifier) {

        if (PreferenceStore.getInstance().isTagLabelVisible() && !allTags.isEmpty()) {
            TreeNode labelsItem = new TreeNode(6,
                    GNotesApplication.getInstance().getString(R.string.tags));
            items.add(labelsItem);

            Map<Long, Integer> tagSyncStates = tagDao.getTagNoteCounts(GNotesApplication.getInstance()
                    .getAccountId());
            for (Tag2 tag : allTags) {
                int count = 0;
                if (tagSyncStates.containsKey(tag.getId())) {
                    count = tagSyncStates.get(tag.getId());
                }
                labelsItem.addChild(new TreeNode(tag, identifier.matchesCategory(tag.getUserId(),
                        tag.getId()), count));
            }

            labelsItem.setVisible(PreferenceStore.getInstance().isTagFolded());

            if (!labelsItem.isVisible()) {
                items.addAll(labelsItem.getChildren());
            }
        }
    }

    /**
     * Keeps the identifier when it is all notes or trash, or when it names a tag or folder in the
     * loaded lists. Tags are matched by subId alone, folders by user id and row id. Otherwise it
     * falls back to the default identifier when the all-notes entry is shown, or else to the
     * folder returned by getFolderForDisplay.
     */
    private NoteListIdentifier resolveIdentifier(List<Folder2> folders, List<Tag2> tags,
                                                 NoteListIdentifier identifier) {
        if (identifier.isAllNotes() || identifier.isTrash()) {
            return identifier;
        } else if (identifier.isCategory()) {
            for (Tag2 tag : tags) {
                if (identifier.getSubId() == tag.getId()) {
                    return identifier;
                }
            }
        } else {
            for (Folder2 folder : folders) {
                if (identifier.matches(folder.userId, folder.rowId)) {
                    return identifier;
                }
            }
        }

        if (PreferenceStore.getInstance().isAllLabelVisible()) {
            return NoteListIdentifier.createDefault();
        } else {
            Folder2 selectedFolder = folderDao.getFolderForDisplay(GNotesApplication.getInstance()
                    .getAccountId());
            return new NoteListIdentifier(selectedFolder);
        }
    }

    @Override
    public final List<TreeNode> getItems() {
        return items;
    }

    @Override
    public final NoteListIdentifier getSelectedIdentifier() {
        // Only top-level nodes are scanned, and the first checked one wins; tag nodes are in this
        // list only when the group's children were flattened into it.
        for (TreeNode item : items) {
            if (item.isChecked()) {
                // kind 7 holds a tag, every other checked node a folder
                if (item.getKind() == 7) {
                    return new NoteListIdentifier((Tag2) item.getData());
                }
                return new NoteListIdentifier((Folder2) item.getData());
            }
        }

        // With no checked node, the default identifier is returned.
        return NoteListIdentifier.createDefault();
    }

}
