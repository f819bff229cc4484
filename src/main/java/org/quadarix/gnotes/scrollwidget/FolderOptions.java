/*
 * Supplies the folder picker on the widget settings screen with two parallel arrays of folder
 * names and ids, cached on the fragment's folderNames and folderIds fields. getValues and
 * getEntries run the same build. Whichever runs first fills both arrays, and the other then
 * returns the cached copy. The list holds the queried folders, with an all-notes entry added
 * before them and an entry for notes outside any folder added after them.
 */
package org.quadarix.gnotes.scrollwidget;

import java.util.List;

import org.quadarix.gnotes.GNotesApplication;
import org.quadarix.gnotes.R;
import org.quadarix.gnotes.attachment.Folder2;
import org.quadarix.gnotes.attachment.Note2;
import org.quadarix.gnotes.scrollwidget.picker.ConfigProvider;

final class FolderOptions implements ConfigProvider {
    final ScrollWidgetConfigFragment fragment;

    FolderOptions(ScrollWidgetConfigFragment fragment) {
        this.fragment = fragment;
    }

	@Override
	public Object[] getValues() {
		// A null or empty array counts as not loaded. A finished build always holds at least the
		// two added entries, so the query runs only once per fragment.
		if (fragment.folderIds == null || fragment.folderIds.length == 0) {
			final List<Folder2> folderList = Folder2.queryFolders(GNotesApplication.getInstance()
					.getAccountId(), "Folder.is_lock <> ?",
					new String[] { "2" }, GNotesApplication.getInstance()
							.getDatabase());
			final Folder2 folderAll = new Folder2();
			// Id 0 stands for all folders. The config fragment maps a stored folder id of 0 to
			// this same label.
			folderAll.rowId = 0;
			folderAll.folderType = 0;
			folderAll.name = fragment.getString(R.string.notesbooks_all_folder);
			folderAll.count = Note2.countVisible(GNotesApplication
					.getInstance().getAccountId(), GNotesApplication
					.getInstance().getDatabase());
			folderList.add(0, folderAll);

			final Folder2 folderNoFoler = new Folder2();
			// This entry is appended last, so the picker order is: all notes, then the queried
			// folders, then this entry with id -1.
			folderNoFoler.rowId = -1;
			folderNoFoler.folderType = 0;
			folderNoFoler.name = fragment.getString(R.string.other);
			folderNoFoler.count = Note2.countUserNotes(GNotesApplication
					.getInstance().getAccountId(), GNotesApplication
					.getInstance().getDatabase());
			folderList.add(folderNoFoler);

			// Both arrays are filled from the same index, so name i stays paired with id i. For
			// queried folders with row ids 5 and 9, the ids become 0, 5, 9, -1.
			fragment.folderNames = new String[folderList.size()];
			fragment.folderIds = new Long[folderList.size()];
			for (int i = 0, size = folderList.size(); i < size; i++) {
				fragment.folderNames[i] = folderList.get(i).name;
				fragment.folderIds[i] = folderList.get(i).rowId;
			}
		}
		return fragment.folderIds;
	}

	@Override
	public String getLabel() {
		return  fragment.getString(R.string.scroll_widget_config_title);
	}

	@Override
	public String[] getEntries() {
		// This is the same build as in getValues. Keep the two copies in step, because the picker
		// pairs entries and values by position.
		if (fragment.folderNames == null || fragment.folderNames.length == 0) {
			final List<Folder2> folderList = Folder2.queryFolders(GNotesApplication.getInstance()
					.getAccountId(), "Folder.is_lock <> ?",
					new String[] { "2" }, GNotesApplication.getInstance()
							.getDatabase());
			final Folder2 folderAll = new Folder2();
			folderAll.rowId = 0;
			folderAll.folderType = 0;
			folderAll.name = fragment.getString(R.string.notesbooks_all_folder);
			folderAll.count = Note2.countVisible(GNotesApplication
					.getInstance().getAccountId(), GNotesApplication
					.getInstance().getDatabase());
			folderList.add(0, folderAll);

			final Folder2 folderNoFoler = new Folder2();
			folderNoFoler.rowId = -1;
			folderNoFoler.folderType = 0;
			folderNoFoler.name = fragment.getString(R.string.other);
			folderNoFoler.count = Note2.countUserNotes(GNotesApplication
					.getInstance().getAccountId(), GNotesApplication
					.getInstance().getDatabase());
			folderList.add(folderNoFoler);

			fragment.folderNames = new String[folderList.size()];
			fragment.folderIds = new Long[folderList.size()];
			for (int i = 0, size = folderList.size(); i < size; i++) {
				fragment.folderNames[i] = folderList.get(i).name;
				fragment.folderIds[i] = folderList.get(i).rowId;
			}
		}
		return fragment.folderNames;
	}
}
